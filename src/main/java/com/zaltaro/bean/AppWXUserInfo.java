package com.zaltaro.bean;

import java.util.List;

// 自己服务器返回数据的解析类
public class AppWXUserInfo {

	public String openid;// 普通用户的标识，对当前开发者帐号唯一
	public String nickname;// 当前用户昵称
	public String sex;// 普通用户性别，1为男性，2为女性
	public String province;// 普通用户个人资料填写的省份
	public String city;// 普通用户个人资料填写的城市
	public String country;// 国家，如中国为CN
	public String headimgurl;// 用户头像，最后一个数值代表正方形头像大小（有0
								// 、46、64、96、132数值可选，0代表640*640正方形头像），用户没有头像时该项为空
	public List<String> privilege;// 用户特权信息，json 数组，如微信沃卡用户为（chinaunicom）
	public String unionid;
	/**
	 * A boxed Boolean that is null unless set. Unboxing it, as in a check like isSuccess == true,
	 * throws when it is null.
	 */
	public Boolean isSuccess;

	public String errcode;// 错误码
	public String errmsg;// 错误信息
}
