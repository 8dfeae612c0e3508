/*
 * A stand-in of ShareSDK's SinaWeibo platform (cn.sharesdk) for this project: only its name.
 */
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
	public static final String NAME = "SinaWeibo";
}
