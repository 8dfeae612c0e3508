/*
 * A stand-in of the WeChat open SDK (com.tencent.mm.sdk) for this project.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXTextObject implements WXMediaMessage.IMediaObject {

	public String text;
}
