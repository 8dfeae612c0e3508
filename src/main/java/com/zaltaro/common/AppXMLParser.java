package com.zaltaro.common;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class AppXMLParser {
	// 解析xml文件
	public static Map<String, Map<String, String>> getData(InputStream s) {
		Map<String, Map<String, String>> rewardMap = new HashMap<String, Map<String, String>>();

		XmlPullParser xrp = null;
		try {
			xrp = XmlPullParserFactory.newInstance().newPullParser();
			// The stream is decoded as UTF-8.
			xrp.setInput(s, "utf-8");
		} catch (XmlPullParserException e1) {
			e1.printStackTrace();
		}
		try {
			while (xrp.getEventType() != XmlPullParser.END_DOCUMENT) {
				if (xrp.getEventType() == XmlPullParser.START_TAG) {
					String tagName = xrp.getName();
					Map<String, String> map = new HashMap<String, String>();
					for (int i = 0, attrCount = xrp.getAttributeCount(); i < attrCount; i++) {
						map.put(xrp.getAttributeName(i), xrp.getAttributeValue(i));
					}
					rewardMap.put(tagName, map);
				}
				xrp.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return rewardMap;
	}
}
