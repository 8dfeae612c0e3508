/*
 * A stand-in of ShareSDK (cn.sharesdk.framework) for this project: no network, no platform app.
 * Platforms are configured by assets/ShareSDK.xml (one tag a platform) and setPlatformDevInfo.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {

	/** The platforms this stand-in has, in the order a share chooser lists them. */
	public static final List<String> NAMES = Arrays.asList(Wechat.NAME, WechatMoments.NAME, QQ.NAME,
			QZone.NAME, SinaWeibo.NAME, ShortMessage.NAME);

	static Context context;
	private static final HashMap<String, Platform> platforms = new HashMap<String, Platform>();
	static final HashMap<String, HashMap<String, Object>> devInfo = new HashMap<String, HashMap<String, Object>>();

	public static synchronized void initSDK(Context c) {
		context = c.getApplicationContext();
		try {
			InputStream in = context.getAssets().open("ShareSDK.xml");
			XmlPullParser p = Xml.newPullParser();
			p.setInput(in, "utf-8");
			for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
				if (e == XmlPullParser.START_TAG && !devInfo.containsKey(p.getName())) {
					HashMap<String, Object> info = new HashMap<String, Object>();
					for (int i = 0; i < p.getAttributeCount(); i++) {
						info.put(p.getAttributeName(i), p.getAttributeValue(i));
					}
					devInfo.put(p.getName(), info);
				}
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static synchronized void setPlatformDevInfo(String name, HashMap<String, Object> info) {
		devInfo.put(name, info);
	}

	public static void removeCookieOnAuthorize(boolean remove) {
	}

	/** Returns null for a platform this stand-in does not have. */
	public static synchronized Platform getPlatform(String name) {
		if (!NAMES.contains(name)) {
			return null;
		}
		Platform p = platforms.get(name);
		if (p == null) {
			p = new Platform(name);
			platforms.put(name, p);
		}
		return p;
	}
}
