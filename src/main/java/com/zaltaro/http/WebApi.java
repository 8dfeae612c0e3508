/*
 * Maps numbered request actions to endpoint URLs and starts HTTP requests on a worker task.
 * Callers pass one of the ACTION_ constants; it travels into an HttpApiTask, and getApiUrl turns
 * the same number into a URL by indexing API_ACTIONS. Relative paths are joined to the static
 * host, which setHost can replace at runtime; two WeChat actions bypass host. Because host is
 * shared static state, a URL built by getApiUrl uses whatever base was set most recently.
 */
package com.zaltaro.http;

import android.util.Pair;

import com.zaltaro.common.BuildConfig;

import java.util.ArrayList;
import java.util.HashMap;

public class WebApi {
	
	public static final String HOST = "https://api.gamesdk.example";
	public static final String HOST_TEST = "http://apitest.gamesdk.example:7408";
	
	/**
	 * Each ACTION_ value is an index into API_ACTIONS, so the numbering must stay contiguous and
	 * in step with the array order; the path notes in these comments are not what selects the
	 * endpoint.
	 */
	public static final int ACTION_INIT = 0;//初始化接口：v1/Config/Init
	public static final int ACTION_GETREGSMSCODE = 1;//SendValidCodeMessage、Reg/SendValidCodeMessage、获取短信验证码
	public static final int ACTION_MOBILEREGISTER = 2;//MobilePhone、Reg/MobilePhone、手机快速注册
	public static final int ACTION_REGISTER = 3;
	public static final int ACTION_TESTPLAY = 4;//测试用户注册：Reg/TryPlay
	public static final int ACTION_LOGON = 5;//登陆接口：Login/Do
	public static final int ACTION_EPAY = 6;//支付宝支付对接接口：v1/Pay/EPay
	public static final int ACTION_UNIONPAY = 7;//银联支付：v1/Pay/ShengFuTong
	public static final int ACTION_YEEPAY = 8;//易宝支付：v1/Pay/YeePay
	public static final int ACTION_ALIPAYQUICKWAP = 9;//支付宝快捷支付1wap：v1/Pay/AlipayQuickWap
	public static final int ACTION_PAYCONFIG = 10;//可用支付方式控制：v1/Pay/GetConfig
	public static final int ACTION_YEEPAYONEKEY = 11;//易宝一键支付：v1/Pay/YeepayOnekeyPay
	public static final int ACTION_GAOYANGPAY = 12;//高阳支付：v1/Pay/GaoYang
	public static final int ACTION_ORDERLIST = 13;//订单查询：v1/Pay/OrderList
	public static final int ACTION_FINDPWDINFO = 14;//找回密码：v1/game/findpassword
	public static final int ACTION_BIND = 15;//绑定：User/ToNormal
	public static final int ACTION_WANGYING = 16;//网银支付：v1/Pay/WangYing
	public static final int ACTION_CHARGECONFIG = 17;//充值配置：v1/Pay/GetVoucherChargesConfig
	public static final int ACTION_HUITONG_GETCODE = 18;//汇通获取验证码：v1/Pay/HuiTongGETCode
	public static final int ACTION_HUITONG_POSTCODE = 19;//汇通提交验证码：v1/Pay/HuiTongPostCode
	public static final int ACTION_HUITONG_GETCODE_YD = 20;//v1/PAy/HuiTongYDRequest获取验证码
	
	public static final int ACTION_SJ_OPEN = 21;//激活：Lk78Api/Open
	public static final int ACTION_SJ_REG = 22;//注册：Lk78Api/Reg
	
	/**
	 * Index 23 resolves to "UserInfo/LKGetBindPhoneNo".
	 */
	public static final int ACTION_GETUSERBINDINFO = 23;//获取用户绑定信息
	
	public static final int ACTION_LKAUTHENBYUPMESSAGE = 24;//用户短信认证上行短信User/LKAuthenByUpMessage
	public static final int ACTION_LKAUTHENBYDOWNMESSAGE = 25;//用户短信认证查看结果User/LkAuthen
	public static final int ACTION_LKAUTHENBYCALL = 26;//用户电话认证User/LKAuthenByCall
	
	public static final int ACTION_SENDFORBINDQQ = 27;//邮件绑定QQ：Email/SendForBindQQ
	public static final int ACTION_SENDFORAUTHEN = 28;//短信认证发送验证码PhoneMessage/SendForAuthen
	
	public static final int ACTION_ALIPAYQUICKSDK = 29;//支付宝支付快捷SDK：v1/Pay/AlipayQuickSDK
	
	public static final int ACTION_GETTASKLIST = 30;//获取任务列表：UserSdkNoviceTask/GetTaskList
	public static final int ACTION_GETTASKAWARD = 31;//领取奖励：UserSdkNoviceTask/GetTaskAward
	public static final int ACTION_SENDVERIFYCODE = 32;//发送短信验证码：PhoneMessage/SendVerifyCode
	public static final int ACTION_SEND_SHARE_SUCCESS = 33;//分享成功通知:UserSdkNoviceTask/FinishedTask
	public static final int ACTION_COUPONLIST = 34;//获取充值卷列表:v1/pay/GetMyCoupons
	public static final int ACTION_GETNICKNAME = 35;//获取推荐昵称:Reg/GetNickName
	public static final int ACTION_CHANGENICKNAME = 36;//注册用户修改昵称:User/ChangeNickNameForRegister
	public static final int ACTION_ISCHANGENICKNAME = 37;//注册用户昵称是否能够修改:User/IsChangedNickName	
	
	public static final int ACTION_WECHAT_PAY = 38;//游戏后台微信充值:v1/Pay/XQT
	public static final int ACTION_GET_VERIFYCODE = 39;//获取手机验证码 UserInfo/LKGetVerifyCode
	
	public static final int ACTION_CHECK_VERIFYCODE = 40;//校验手机验证码 UserInfo/LKCheckVerifyCode
	public static final int ACTION_CHANGE_LOGIN_PASSWORD = 41;//修改登录密码 UserInfo/EditLoginPassword
	
	/**
	 * Indexes 42 and 43 hold complete api.weixin.qq.com URLs, which is why getApiUrl special-cases
	 * exactly these two.
	 */
	public static final int ACTION_WX_TOKEN_BY_CODE = 42;//通过wxcode 换取微信 token	
	public static final int ACTION_WX_GET_USER_INFO = 43;//通过token 获取微信用户信息
	
	public static final int ACTION_SHOP_PAY = 44;//mobilegame 商城支付
	public static final int ACTION_CHECK_CAN_RECHARGE = 45;//通过用户名判断需注册用户是否能充值Voucher/IsEnableChargeBySpreader
	
	/**
	 * Index 46 resolves to "Login/IsBind", index 47 to "Login/LoginByPwd" and index 48 to
	 * "SDKSwitch".
	 */
	public static final int ACTION_WX_LOGIN_DO = 46;//微信登录
	
	public static final int ACTION_WX_LOGIN_SENT_PWD = 47;//微信登陆之第一次登陆后发送微信随机密码
	public static final int ACTION_REGISTER_USER_SWITCH = 48;//SDK 配置
	
	/**
	 * There are 49 entries, indexes 0 to 48. A new action needs its constant set to the next index
	 * and its path appended here at that position, or every later lookup shifts.
	 */
	public static final String[] API_ACTIONS={"v1/Config/Init","Reg/SendValidCodeMessage","Reg/MobilePhone","Reg/Do","Reg/TryPlay","Login/Do",
		"v1/Pay/EPay","v1/Pay/ShengFuTong","v1/Pay/YeePay","v1/Pay/AlipayQuickWap","v1/Pay/GetConfig", 
		"v1/Pay/YeepayOnekeyPay","v1/Pay/GaoYang","v1/Pay/OrderList","v1/game/findpassword","User/ToNormal","v1/Pay/WangYing",
		"v1/Pay/GetVoucherChargesConfig","v1/Pay/HuiTongGETCode","v1/Pay/HuiTongPostCode","v1/PAy/HuiTongYDRequest",
		"Lk78Api/Open","Lk78Api/Reg","UserInfo/LKGetBindPhoneNo","User/LKAuthenByUpMessage","User/LkAuthen","User/LKAuthenByCall",
		"Email/SendForBindQQ","PhoneMessage/SendForAuthen","v1/Pay/AlipayQuickSDK",
		"UserSdkNoviceTask/GetTaskList","UserSdkNoviceTask/GetTaskAward","PhoneMessage/SendVerifyCode","UserSdkNoviceTask/FinishedTask",
		"v1/pay/GetMyCoupons","Reg/GetNickName","User/ChangeNickNameForRegister","User/IsChangedNickName",
		"v1/Pay/XQT","UserInfo/LKGetVerifyCode","UserInfo/LKCheckVerifyCode","UserInfo/EditLoginPassword",
		"https://api.weixin.qq.com/sns/oauth2/access_token","https://api.weixin.qq.com/sns/userinfo","v1/Pay/MobileGameShopPay",
		"Voucher/IsEnableChargeBySpreader","Login/IsBind","Login/LoginByPwd","SDKSwitch"};
	
	private static final String LOGTAG="WebApi";
	
	/*
	 * Base URL for the normal API; the WeChat actions use absolute URLs.
	 */
	private static String host="https://api.gamesdk.example/";

	/**
	 * 启动一个子线程来执行一个HTTP請求。
	 * 
	 * @param action
	 *            行为——往哪发送
	 * @param listener
	 * @param params
	 *            请求参数
	 * @param appKey
	 */
	public static ApiAsyncTask startThreadRequest(int action,
			ApiRequestListener listener, HashMap<String, Object> params,
			String appKey) {
		// A null map is only logged; the task is still built and started with it.
		if (params == null) {
			BuildConfig.Log.e(LOGTAG, "http params could not be null");
		}

		// The task is started before it is returned, so the caller gets a handle to work already
		// under way.
		ApiAsyncTask task=new HttpApiTask(action, listener, params, appKey);
		task.start();
		return task;
	}
	
	/**
	 * Signed parameters are an ordered list of pairs, so duplicates and order survive, while
	 * ordinary parameters are a map with unique keys.
	 */
	public static ApiAsyncTask startThreadRequest_new(int action,
			ApiRequestListener listener, ArrayList<Pair<String, String>> signParams,
			HashMap<String, String> normalParams) {
		// This logs only when both collections are null; one null collection alone passes
		// silently.
		if (signParams == null && normalParams == null) {
			BuildConfig.Log.e(LOGTAG, "http params could not be null");
		}

		ApiAsyncTask task=new HttpApiTask(action, listener, signParams, normalParams);
		task.start();
		return task;
	}
	
	public static void setHost(String url){
		host=url+"/";
	}
	public static String getApiUrl(int action){
		if(action == ACTION_WX_GET_USER_INFO||action ==ACTION_WX_TOKEN_BY_CODE){
			return API_ACTIONS[action];
		}else{
			return host+API_ACTIONS[action];
		}		
	}

}
