/*
 * A stand-in of the cocos2d-x engine's Lua bridge (org.cocos2dx.lib) for this project.
 * Here the game script would take over: each call is printed, and the last calls are kept in
 * calls (each {name, value}) so that one can see what reached the game.
 */
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Cocos2dxLuaJavaBridge {

	public static final List<String[]> calls = Collections.synchronizedList(new ArrayList<String[]>());

	public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
		System.out.println("Lua " + luaFunctionName + "(" + value + ")");
		synchronized (calls) {
			calls.add(new String[] { luaFunctionName, value });
			if (calls.size() > 20) {
				calls.remove(0);
			}
		}
		return 0;
	}
}
