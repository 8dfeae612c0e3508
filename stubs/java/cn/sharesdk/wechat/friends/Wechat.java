/*
 * A stand-in of ShareSDK's Wechat platform (cn.sharesdk) for this project: only its name.
 */
package cn.sharesdk.wechat.friends;

public class Wechat {
	public static final String NAME = "Wechat";
}
