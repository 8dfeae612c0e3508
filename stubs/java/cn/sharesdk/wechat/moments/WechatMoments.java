/*
 * A stand-in of ShareSDK's WechatMoments platform (cn.sharesdk) for this project: only its name.
 */
package cn.sharesdk.wechat.moments;

public class WechatMoments {
	public static final String NAME = "WechatMoments";
}
