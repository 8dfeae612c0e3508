/*
 * A stand-in of ShareSDK's QQ platform (cn.sharesdk) for this project: only its name.
 */
package cn.sharesdk.tencent.qq;

public class QQ {
	public static final String NAME = "QQ";
}
