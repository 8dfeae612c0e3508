/*
 * Reads an XML stream into a map from each start-tag name to that tag's attributes, ignoring text
 * content.
 */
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
	public static Map<String, Map<String, String>> getData(InputStream input) {
		Map<String, Map<String, String>> attributesByTag = new HashMap<String, Map<String, String>>();

		XmlPullParser parser = null;
		try {
			parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(input, "utf-8");
		} catch (XmlPullParserException e1) {
			e1.printStackTrace();
		}
		try {
			// Walks every event until the end of the document; a parse or IO error stops the walk
			// and returns the map built so far.
			while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
				if (parser.getEventType() == XmlPullParser.START_TAG) {
					String tagName = parser.getName();
					Map<String, String> map = new HashMap<String, String>();
					for (int i = 0, attrCount = parser.getAttributeCount(); i < attrCount; i++) {
						map.put(parser.getAttributeName(i), parser.getAttributeValue(i));
					}
					// A repeated tag name replaces the earlier map, so <a x="1"/><a y="2"/> leaves
					// a mapped to {y=2}.
					attributesByTag.put(tagName, map);
				}
				parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return attributesByTag;
	}
}
