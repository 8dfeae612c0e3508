/*
 * A stand-in of ShareSDK's ShortMessage platform (cn.sharesdk) for this project: only its name.
 */
package cn.sharesdk.system.text;

public class ShortMessage {
	public static final String NAME = "ShortMessage";
}
