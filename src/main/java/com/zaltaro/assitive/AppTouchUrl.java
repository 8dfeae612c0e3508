/*
 * Each menu URL is the shared base address with a section suffix appended.
 */
package com.zaltaro.assitive;

/**
 * @ClassName: AppTouchUrl.java
 * @Description: 悬浮窗 URL
 */
public class AppTouchUrl {

	private String headUrl = "www.baidu.com";

	public String gameUrl = headUrl + "&game";
	public String giftUrl = headUrl + "&gift";
	public String accountUrl = headUrl + "&account";
	public String serviceUrl = headUrl + "&service";

}
