package com.zaltaro.bean;

// 自己服务器返回数据的解析类
public class AppWXTokenByCode {

	public String access_token;// 接口调用凭证
	public String expires_in;// access_token接口调用凭证超时时间，单位（秒）
	public String refresh_token;// 用户刷新access_token
	public String openid;// 授权用户唯一标识
	public String scope;// 用户授权的作用域，使用逗号（,）分隔
	public String unionid;
	public String errcode;// 错误码
	public String errmsg;// 错误信息
	
	/**
	 * A boxed Boolean, so it stays null unless the parsed data sets it.
	 */
	public Boolean isSuccess;
}
