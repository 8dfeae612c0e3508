/*
 * A stand-in of ShareSDK's QZone platform (cn.sharesdk) for this project: only its name.
 */
package cn.sharesdk.tencent.qzone;

public class QZone {
	public static final String NAME = "QZone";
}
