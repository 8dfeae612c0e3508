/*
 * Keeps app-wide settings in one lazily created instance. init loads them from the preferences
 * group "app_params", and each setter updates the field and writes it back under the same key, so
 * init must run before any setter. Static helpers show toasts, mark EditText errors and post
 * results to a Handler as Messages whose what is a FLAG_ code and whose obj is the payload.
 * clearCache wipes only the in-memory values.
 */
package com.zaltaro.common;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

public class AppConfig {
	// 支付方式
	public static final int FLAG_ALIPAYWAP = 10;
	public static final int FLAG_ALIPAYSDK = 11;
	public static final int FLAG_UNIONPAY = 9;
	public static final int FLAG_SMS = 12;
	
	// 支付方式的详细操作代码
	/** 支付宝pay.alipay.wap */
	public static final int ACTION_ALIPAY_WAP = 13;
	/** 支付宝pay.alipay.sdk */
	public static final int ACTION_ALIPAY_SDK = 14;
	/** 易宝pay.yeepayWap */
	public static final int ACTION_YEEPAY_WAP = 15;

	/**
	 * These codes serve as Message.what in sendData; requestFail and a null result in
	 * requestSuccess send FLAG_REQUEST_FAILED with an error string as obj.
	 */
	public static final int FLAG_AUTO_LOGIN = 4;// 自动登录标示
	public static final int FLAG_AUTO_LOGIN_HTTP = 5;// 自动登录网络请求标示
	public static final int FLAG_POPWINDOW = 1;// 动画提示
	public static final int FLAG_TEST_PLAY = 6;// 测试支付标示
	public static final int FLAG_YEEPAYWITHCARD = 7;// 易宝支付标示
	public static final int FLAG_YEEPAYQUICK = 8;// 易宝快钱标示
	public static final int FLAG_REQUEST_FAILED = 3;// 请求失败标示
	public static final int FLAG_REQUEST_SUCCESS = 2;// 请求成功标示
	public static final int FLAG_WAIT = 16;// 等待圈
	public static final int FLAG_DISPLAY_TIPS = 17;// 消息提示框
	public static final int FLAG_REGISTER_BY_TEL = 18;// 短信注册
	public static final int FLAG_CLOSE_PAGE = 19;// 关闭界面
	public static final int FLAG_CHARGE_CONFIG = 20;// 充值配置查询
	public static final int FLAG_CHECK_CODE = 21;// 验证码验证
	public static final int FLAG_BIND_QQ = 22;// 绑定qq
	public static final int FLAG_PAY_RESULT = 23;// 支付结果
	public static final int FLAG_SHARE = 24;// 分享
	public static final int FLAG_SHOW_LOGIN_VIEW = 25;// 显示帐号界面视图
	public static final int FLAG_QUERY_CONPOUS = 26;// 查询优惠券
	public static final int FLAG_QUERY_CONPOUS_SILENT = 31;// 静默查询优惠券（后台去拉取优惠券）
	public static final int FLAG_GET_NICKNAME_SUCCESS = 27;// 设置昵称
	public static final int FLAG_IS_CHANGE_NICKNAME = 28;// 判断是否可以更改昵称
	
	public static final int FLAG_WECHAT_PAY = 29;// 微信支付
	public static final int FLAG_GET_PREPAY_ID = 30;// 微信支付

	private static AppConfig singleton = null;

	public static String qqBindDate = "";
	public static boolean isToallDisplay = true;
	public static boolean isSuccessDisplay = true;
	public static boolean isFailDisplay = true;

	private Seference seference;

	/**
	 * Set by init to the application context, so it does not tie this static field to the Activity
	 * passed in.
	 */
	public static Context appContext;
	private String access_token = "";
	/**
	 * These defaults hold only until init overwrites them with stored values.
	 */
	private int appId = 1234;
	private String appKey = "";
	private String source = "test";
	private String spreader = "lk";
	private String userType = "0";
	private String partner = "lk";
	private String openVoucherashx="";
	public static AppConfig getInstance() {
		// Created on the first call and reused afterwards.
		if (singleton == null) {
			singleton = new AppConfig();
		}
		return singleton;
	}

	private AppConfig() {
	};

	/** 是否是第一次加载。 */
	public boolean isFirst = true;
	private boolean isTest = false;
	// ----------------另外的参数----------------
	// 临时性参数
	public Map<String, String> tempMap = new HashMap<String, String>();
	// 登录所需要的Map（用于自动登录）。
	public Map<String, String> loginMap = new HashMap<String, String>();

	/**
	 * 从本地存储读取配置信息。
	 */
	public void init(Context context) {

		appContext = context.getApplicationContext();
		seference = new Seference(context);
		try {
			// A stored appId that is not a parsable integer falls back to 0; for example "12a"
			// gives 0.
			appId = Integer.parseInt(seference.getPreferenceData("app_params",
					"appId"));
		} catch (Exception e) {
			appId = 0;
		}
		appKey = seference.getPreferenceData("app_params", "appKey");
		access_token = seference.getPreferenceData("app_params", "access_token");
		source = seference.getPreferenceData("app_params", "source");
		spreader = seference.getPreferenceData("app_params", "spreader");
		// Only spreader is guarded against null; the other string fields take whatever the store
		// returns.
		if (spreader==null) {
			spreader = "";
		}
		userType = seference.getPreferenceData("app_params", "usertype_1");
		try {
			// Boolean.parseBoolean never throws and gives true only for "true" in any letter case,
			// so anything else, null included, gives false.
			isTest = Boolean.parseBoolean(seference.getPreferenceData(
					"app_params", "is_test"));
		} catch (Exception e) {
			isTest = false;
		}
	}
	public void reset(Context context) {

	}


	/**
	 * Keeps the credentials in loginMap in memory only; nothing here writes them to preferences,
	 * and clearCache empties them.
	 */
	public void saveMap(String user, String pwd, String userType) {
		loginMap.put("user", user);
		loginMap.put("pwd", pwd);
		loginMap.put("userType", userType);
	}

	public String getOpenVoucherashx() {
		return openVoucherashx;
	}

	public void setOpenVoucherashx(String openVoucherashx) {
		this.openVoucherashx = openVoucherashx;
	}
	
	public String getSpreader() {
		return spreader;
	}

	public void setSpreader(String spreader) {
		this.spreader = spreader;
		seference.savePreferenceData("app_params", "spreader", spreader);
	}

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
		seference.savePreferenceData("app_params", "access_token", access_token);
	}

	public int getAppId() {
		return appId;
	}

	public void setAppId(int appId) {
		this.appId = appId;
		// Stored as a decimal string so that init can read it back with Integer.parseInt.
		seference.savePreferenceData("app_params", "appId", String.valueOf(
				appId));
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
		seference.savePreferenceData("app_params", "appKey", appKey);
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
		seference.savePreferenceData("app_params", "source", source);
	}

	/**
	 * @return 获取是否是测试环境的标志。
	 */
	public boolean isTest() {
		return isTest;
	}

	/**
	 * @param isTest
	 *            设置是否是测试环境
	 */
	public void setTest(boolean isTest) {
		this.isTest = isTest;
		// Stored as "true" or "false", which is what init's parseBoolean reads.
		seference.savePreferenceData("app_params", "is_test", String.valueOf(
				isTest));
	}

	/**
	 * @return 用户类型。
	 */
	public String getUserType() {
		return userType;
	}

	/**
	 * @param userType
	 *            设置用户类型。
	 */
	public void setUserType(String userType) {
		this.userType = userType;
		seference.savePreferenceData("app_params", "usertype_1", userType);
	}

	/**
	 * @return partner
	 */
	public String getPartner() {
		return partner;
	}

	/**
	 * @param partner
	 *            设置partner。
	 */
	public void setPartner(String partner) {
		this.partner = partner;
		// Null or empty input leaves the field at the default "lk".
		if (partner == null || partner.equals("")) {
			this.partner = "lk";
		}
		seference.savePreferenceData("app_params", "partner", partner);
	}

	/**
	 * 清除数据。
	 */
	public void clearCache() {
		// Resets memory only: preferences keep their values, so the next init restores them, and
		// isTest, userType and partner are left as they are.
		tempMap.clear();
		loginMap.clear();
		isFirst = true;
		appId = 0;
		appKey = "";
		source = "";
		spreader = "";
		access_token = "";
	}


	public static void showMyToast(Context context, String text, int xOffset, int yOffset, int duration) {
		MyToast toast = new MyToast(context);
		toast.makeText(text, duration);
		// makeText has already centered the toast, so this call must come after it to move the
		// toast to top center with the given offsets.
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, xOffset, yOffset);
		toast.show();
	}

	public static void Error(Context context,
			EditText editText, String text) {
		// The whole error text is tinted with the app's "black" color resource, and the field
		// takes focus before setError is called.
		int ecolor = context.getResources().getColor(Utils.getResourceIdByName(
				context.getPackageName(),
				"color", "black"));
		ForegroundColorSpan fgcspan = new ForegroundColorSpan(
				ecolor);
		SpannableStringBuilder ssbuilder = new SpannableStringBuilder(
				text);
		ssbuilder.setSpan(fgcspan, 0, text.length(), 0);
		editText.requestFocus();
		editText.setError(ssbuilder);
	}

	
	public static void requestSuccess(Object object, Handler handler, int flag) {
		
		// A null result becomes a failure message with fixed text, so handlers get
		// FLAG_REQUEST_FAILED instead of a null obj.
		if (object != null) {
			sendData(flag, object, handler);
		} else {
			sendData(AppConfig.FLAG_REQUEST_FAILED, "获取失败", handler);
		}
	}
	
	public static void requestFail(String text, Handler handler) {
		sendData(AppConfig.FLAG_REQUEST_FAILED, text, handler);

	}
	
	public static void sendData(int what, Object data, Handler callback) {
		// obtainMessage binds the Message to callback, so sendToTarget delivers it on that
		// Handler's thread; callback must not be null.
		Message msg = callback.obtainMessage();
		msg.what = what;
		msg.obj = data;
		msg.sendToTarget();
	}
	
	public static void showMyToast(Context context, String text, int duration) {
		MyToast toast = new MyToast(context);
		toast.makeText(text, duration);
		toast.show();
	}
	
	public static void showMyToast(Context context, String text) {
		showMyToast(context, text, Toast.LENGTH_SHORT);
	}
	
	public static void showToast(final Context context, String text) {
		if (context != null) {
			// The toast is requested as LENGTH_LONG but is cancelled after 1000 ms by a Handler on
			// the calling thread, which therefore needs a Looper.
			final Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
			toast.show();
			Handler handler = new Handler();
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					toast.cancel();
				}
			};
			handler.postDelayed(runnable, 1000);
		}
	}
	
}
