/*
 * A stand-in of the WeChat open SDK (com.tencent.mm.sdk) for this project.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	public String transaction;
}
