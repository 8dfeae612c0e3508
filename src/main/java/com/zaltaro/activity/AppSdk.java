/*
 * Static entry point that a host app calls to drive the SDK. AppInitInterface stores the app id,
 * key, channel source and a context in AppConfig and in static fields, and the other methods read
 * that state. Login, payment, binding and phone screens are opened with startActivityForResult
 * using the request codes below, so their results come back to the caller's onActivityResult.
 * Sharing calls go to ShareFunction or WXLoginShare, push calls go to XGPushManager, and task
 * calls go through ApiSdk and report back through AppInterfaceListener. AppInitInterface should
 * run first, because getDeviceID and getDeviceAttributes read the context it stores.
 */
package com.zaltaro.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.zaltaro.assitive.Assitive;
import com.zaltaro.bean.AppGetTaskList;
import com.zaltaro.bean.AppLogin;
import com.zaltaro.bean.AppNoviceTask;
import com.zaltaro.bean.AppPay;
import com.zaltaro.bean.AppSimpleMsg;
import com.zaltaro.common.AppConfig;
import com.zaltaro.common.AppInitListener;
import com.zaltaro.common.SecurityUtils;
import com.zaltaro.common.Seference;
import com.zaltaro.common.ShareFunction;
import com.zaltaro.common.Utils;
import com.zaltaro.common.WXLoginShare;
import com.zaltaro.http.ApiRequestListener;
import com.zaltaro.http.ApiSdk;
import com.zaltaro.http.WebApi;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGLocalMessage;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 方法总接口
 */
public class AppSdk {
	public static final String TAG = "AppSdk";
	/**
	 * Shared window manager that AppExitInterface uses to remove the floating icon;
	 * AppInitInterface sets it, or exit fetches it if it is still unset.
	 */
	public static WindowManager wm;
	/**
	 * Context stored by AppInitInterface; the device id helpers at the end of the class read it,
	 * so they depend on init having run.
	 */
	public static Context context;
	/**
	 * Floating assistant view; when it is shown, exit removes it from wm and clears this
	 * reference.
	 */
	public static Assitive icon;
	/**
	 * Request codes passed to startActivityForResult so the host's onActivityResult can tell which
	 * screen returned; all nine values are distinct.
	 */
	public static final int LOGIN_RESULT_CODE = 100;// 启动Login
	public static final int PAY_RESULT_CODE = 101;// 启动充值
	public static final int BIND_RESULT_CODE = 104;// 绑定账号
	public static final int BIND_PHONE_CODE = 105;// 绑定手机
	public static final int REGISTER_CODE = 103;// 注册
	public static final int INIT_CODE = 102;// 初始化
	public static final int QQ_BIND_CODE = 106;// QQ绑定

	public static final int NICKNAME_CODE = 107;// 昵称code
	public static final int FIND_PASSWORD_CODE = 108;// 找回密码code

	/**
	 * Platform names taken from each share library class; pass one as the platform argument of the
	 * third AppShareSDKInterface overload.
	 */
	public static final String SHARE_PLATFORM_SINAWEIBO = SinaWeibo.NAME;
	public static final String SHARE_PLATFORM_WECHAT = Wechat.NAME;
	public static final String SHARE_PLATFORM_WECHAT_MOMENTS = WechatMoments.NAME;
	public static final String SHARE_PLATFORM_QZONE = QZone.NAME;
	public static final String SHARE_PLATFORM_SHORTMESSAGE = ShortMessage.NAME;

	/**
	 * 初始化方法
	 * 
	 * @param appId
	 *            :Int 游戏ID
	 * @param appKey
	 *            :String 游戏key
	 * @param source
	 *            :String 渠道id
	 * @param listener
	 *            :成功与失败的监听
	 */
	public static void AppInitInterface(Context context, int appId,
			String appKey, String source, AppInitListener listener) {
		// Any exception during setup is logged and swallowed, and listener.Success is then never
		// reached, so on failure the caller gets no callback at all.
		try {

			wm = reInitWm(context);
			AppConfig.getInstance().init(context.getApplicationContext());
			AppConfig.getInstance().setAppId(appId);
			AppConfig.getInstance().setAppKey(appKey);
			AppConfig.getInstance().setSource(source);
			// Keeps the caller's context rather than the application context, so passing an
			// activity keeps that activity referenced from this static field.
			AppSdk.context = context;
			listener.Success("初始化成功!");
		} catch (Exception e) {
			Log.d("AppSdk-init", e.toString());
			e.printStackTrace();
		}
	}
	
	public static void AppSetAccessToken(String accessToken){
		AppConfig.getInstance().setAccess_token(accessToken);
	}

	/**
	 * 登录接口
	 * 
	 * @param activity
	 * @param login
	 */
	public static void AppLoginInterface(Activity activity, AppLogin login) {
		try {
			Intent intent = new Intent();
			if(login.getParam("login_type").equalsIgnoreCase("WX_only")){
				intent.setClass(activity, WeChatLoginActivity.class);
			}else{
				intent.setClass(activity, LoginActivity.class);
			}
			intent.putExtra("appLogin", login);

			// The voucher value is stored before the channel check below, which reads it back from
			// AppConfig.
			AppConfig.getInstance().setOpenVoucherashx(
					login.getParam("openVoucherashx"));

			System.out.println("openVoucherashx = "
					+ AppConfig.getInstance().getOpenVoucherashx());

			// The value arrives URL-encoded, so its comma separator shows as %2C; for example
			// "abc%2C1001" splits into ["abc", "1001"] and the channel source becomes "1001",
			// replacing the one given at init. A value with no %2C leaves the source unchanged.
			if (!TextUtils.isEmpty(AppConfig.getInstance().getOpenVoucherashx())) {
				String[] voucherParts = AppConfig.getInstance().getOpenVoucherashx()
						.split("%2C");
				if (voucherParts.length > 1) {
					AppConfig.getInstance().setSource(voucherParts[1]);
				}
			}

			// Started for a result under LOGIN_RESULT_CODE; the slide animations are looked up by
			// name in the host app's package.
			activity.startActivityForResult(intent, LOGIN_RESULT_CODE);
			activity.overridePendingTransition(Utils.getResourceIdByName(
					activity.getPackageName(), "anim", "slide_in_right"),
					Utils.getResourceIdByName(activity.getPackageName(),
							"anim", "slide_out_left"));

			Seference seference = new Seference(activity);
			// Flips the first_run flag from "true" to "false" once a login screen has been
			// launched; any other stored value is left alone.
			if (seference.getPreferenceData("account_file_name", "first_run")
					.equals("true")) {
				// 第一次运行
				seference.savePreferenceData("account_file_name", "first_run",
						"false");
			}
		} catch (Exception e) {
			// Errors are only logged, so a failed launch is silent to the caller.
			Log.d("AppSdk-login", e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * QQ绑定接口
	 * 
	 * @param activity
	 */
	public static void AppQQBindInterface(Activity activity) {
		Intent intent = new Intent(activity, QQBindActivity.class);
		activity.startActivityForResult(intent, QQ_BIND_CODE);
	}

	/**
	 * 分享接口
	 * 
	 * @param activity
	 * @param title
	 * @param content
	 * @param imagePath
	 * @param url
	 */
	public static void AppShareSDKInterface(Activity activity, String title,
			String content, String imagePath, int iconName, String url,
			ShareFunction.ShareResultListener listener) {
		ShareFunction.share(activity, title, content, imagePath, iconName, url,
				listener);
	}

	/**
	 * Overload that takes a map of URLs instead of one URL; ShareFunction decides how the map is
	 * used.
	 */
	public static void AppShareSDKInterface(Activity activity, String title,
			String content, String imagePath, int iconName,
			Map<String, String> urlMap, ShareFunction.ShareResultListener listener) {
		ShareFunction.share(activity, title, content, imagePath, iconName,
				urlMap, listener);
	}

	public static void AppShareSDKInterface(Activity activity, String title,
			String content, String imagePath, int iconName, String url,
			String platform, ShareFunction.ShareResultListener listener) {
		// Logs the parameters, then shares to the single given platform, such as one of the
		// SHARE_PLATFORM_ constants.
		Log.i("AppSdk", "title=" + title + ",content=" + content
				+ ",imagePath=" + imagePath + ",url=" + url + ",platform="
				+ platform);
		ShareFunction.share(activity, title, content, imagePath, iconName, url,
				platform, listener);
	}

	/**
	 * 微信朋友圈分享（空实现）
	 * 
	 * @param context
	 * @param text
	 */
	public static void AppShare2WechatTimeline(Context context,
			String text) {
	}

	/**
	 * 充值接口
	 * 
	 * @param activity
	 * @param payInfo
	 */
	public static void AppPayInterface(Activity activity, AppPay payInfo) {
		try {
			Intent intent = null;
			Log.i("AppSdk", "调用充值接口AppPayInterface");
			Log.i("AppSdk", "payInfo = " + payInfo.toString());
			
			// The screen is chosen in order: payWay 1 opens the Alipay screen and 2 the WeiXin
			// screen; otherwise a non-empty description picks the shop pay screen and an empty one
			// the general pay screen. For example, payWay 0 with desc "" opens AppPayActivity.
			if (payInfo.getPayWay() == 1) {
				intent = new Intent(activity, AlipayActivity.class);
			}else if (payInfo.getPayWay() == 2) {
				intent = new Intent(activity, WeiXinPayActivity.class);
			}else if (payInfo.getDesc().length() > 0) {
				intent = new Intent(activity, ShopAppPayActivity.class);
			} else {
				intent = new Intent(activity, AppPayActivity.class);
			}

			// payInfo travels as a Parcelable under the key "appPay", whichever screen was chosen.
			Bundle bundle = new Bundle();
			bundle.putParcelable("appPay", payInfo);
			intent.putExtras(bundle);
			activity.startActivityForResult(intent, PAY_RESULT_CODE);
			activity.overridePendingTransition(Utils.getResourceIdByName(
					activity.getPackageName(), "anim", "slide_in_right"),
					Utils.getResourceIdByName(activity.getPackageName(),
							"anim", "slide_out_left"));
		} catch (Exception e) {
			// As with login, failures are only logged and no result code comes back.
			e.printStackTrace();
			Log.i("AppSdk", "调用充值接口AppPayInterface 发生异常");
		}

	}

	/**
	 * 绑定账号
	 * 
	 * @param activity
	 */
	public static void AppBindAccountInterface(Activity activity) {
		Intent intent = new Intent(activity, BindAccountActivity.class);
		activity.startActivityForResult(intent, BIND_RESULT_CODE);
	}

	/**
	 * 绑定账号（带提示）
	 * 
	 * @param activity
	 */
	public static void AppBindAccountWithTipsInterface(Activity activity) {
		// Same screen as AppBindAccountInterface but with showTips set to true; both return under
		// BIND_RESULT_CODE, so the caller cannot tell them apart by code.
		Intent intent = new Intent(activity, BindAccountActivity.class);
		intent.putExtra("showTips", true);
		activity.startActivityForResult(intent, BIND_RESULT_CODE);
	}

	/**
	 * 退出接口
	 */
	public static void AppExitInterface(Context context) {
		// Exit may be called without init, so the window manager is fetched here if it is still
		// unset.
		if (wm == null) {
			wm = reInitWm(context);
		}

		// The cache is cleared even when no icon exists.
		AppConfig.getInstance().clearCache();
		if (icon != null) {
			// The icon is removed only while it is shown, and its popup is dismissed first; a
			// hidden icon is neither removed nor cleared.
			if (icon.isShown()) {
				if (Assitive.popupWindow != null) {
					Assitive.popupWindow.dismiss();
				}
				wm.removeView(icon);
				icon = null;
			}
		}
	}

	/**
	 * 手机绑定接口
	 * 
	 * @param activity
	 */
	public static void AppMobileAuthInterface(Activity activity) {
		Intent intent = new Intent(activity, MobileAuthActivity.class);
		// Tips false here versus true in the WithTips variant is the only difference; both return
		// under BIND_PHONE_CODE.
		intent.putExtra("Tips", false);
		activity.startActivityForResult(intent, BIND_PHONE_CODE);
	}

	/**
	 * 手机绑定接口(带提示)
	 * 
	 * @param activity
	 */
	public static void AppMobileAuthWithTipsInterface(Activity activity) {
		Intent intent = new Intent(activity, MobileAuthActivity.class);
		intent.putExtra("Tips", true);
		activity.startActivityForResult(intent, BIND_PHONE_CODE);
	}

	/**
	 * 设置是否是测试模式，测试模式就会连到测试服务器
	 * 
	 * @param isTest
	 */
	public static void AppSetTestInterface(boolean isTest) {
		// Passing false only records the flag and leaves the current host as it is; AppSetAddress
		// sets any host directly.
		AppConfig.getInstance().setTest(isTest);
		if (isTest == true) {
			WebApi.setHost("http://apitest.example:7408");
		}
	}
	
	public static void AppSetAddress(String Url){
		// Overrides the WebApi host, including one set by test mode; whichever call runs last
		// wins.
		WebApi.setHost(Url);
	}

	public static WindowManager reInitWm(Context context) {
		// Uses the application context's service, so the result is not tied to one activity.
		return (WindowManager) context.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
	}

	// ----------------------------------------------
	// 信鸽推送
	// 设置通知
	private static void initLocalMessage(Context context) {

		// 消息参数
		XGLocalMessage local_msg = new XGLocalMessage();
		// 通知消息
		local_msg.setType(1);
		// 通知标题
		local_msg.setTitle("qq");
		// 内容
		local_msg.setContent("www");
		// 通知时间
		local_msg.setDate("20150120");
		local_msg.setHour("15");
		local_msg.setMin("09");

		XGPushManager.addLocalNotification(context, local_msg);
	}

	/**
	 * 消息推送初始化（不设置用户ID）
	 * 
	 * @param context
	 */
	public static void AppStartMsgPushInterface(Context context) {
		// Registers the device without an account; the callbacks only print to stdout, so the
		// caller learns nothing of success or failure.
		XGPushManager.registerPush(context.getApplicationContext(),
				new XGIOperateCallback() {
					@Override
					public void onSuccess(Object data, int flag) {
						System.out.println("注册推送成功");
					}

					@Override
					public void onFail(Object data, int errCode, String msg) {
						System.out.println("注册推送失败");
					}
				});
	}

	/**
	 * 消息推送初始化（设置用户ID）
	 * 
	 * @param context
	 * @param account
	 */
	public static void AppStartMsgPushInterface(Context context, String account) {
		// Turns on the push library's debug mode, then registers the device under the given
		// account.
		XGPushConfig.enableDebug(context.getApplicationContext(), true);

		XGPushManager.isEnableService(context.getApplicationContext()); // 是否已经开启了信鸽服务

		XGPushManager.registerPush(context.getApplicationContext(), account,
				new XGIOperateCallback() {
					@Override
					public void onSuccess(Object data, int flag) {
						System.out.println("注册推送成功");
					}

					@Override
					public void onFail(Object data, int errCode, String msg) {
						System.out.println("注册推送失败");
					}
				});
	}

	/**
	 * 标签设置
	 * 
	 * @param context
	 * @param tagname
	 */
	public static void AppSetMsgPushTagInterface(Context context, String tagname) {
		// Passes the given context straight through, unlike AppDeleteTagInterface, which uses the
		// application context.
		XGPushManager.setTag(context, tagname);

	}

	/**
	 * 删除设置的标签
	 * 
	 * @param context
	 * @param tagname
	 */
	public static void AppDeleteTagInterface(Context context, String tagname) {
		// 删除标签
		XGPushManager.deleteTag(context.getApplicationContext(), tagname);
	}

	/**
	 * 通知设置
	 * 
	 * @param context
	 */
	public static void AppAddLocalNotification(Context context) {
		// Schedules a local notification with a fixed title, content and time; the caller cannot
		// pass its own.
		XGLocalMessage msg = new XGLocalMessage();
		msg.setTitle("test");
		msg.setContent("测试本地推送");
		msg.setDate("20150204");
		msg.setHour("10");
		msg.setMin("49");
		XGPushManager.addLocalNotification(context, msg);
	}

	// 活动分享接口
	public static void AppActivityShareInterface(Activity activity,
			String targetUrl, String title, String desc, String picPath,
			String shareType, ShareFunction.ShareResultListener listener) {
		Log.i("AppSdk", "url=" + targetUrl + " title=" + title + " shareType="
				+ shareType);
		// Delegates to the WXLoginShare instance obtained for this activity, passing shareType
		// through unchanged.
		WXLoginShare.getInstance(activity).start(targetUrl, title, desc,
				picPath, shareType, listener);
	}

	public static void AppGetTaskAward(Context context, int taskId,
			final AppInterfaceListener listener) {
		// The server result is unwrapped here: a true result forwards the whole AppSimpleMsg to
		// onInterfaceSuccess, a false one forwards only its message to onInterfaceFailed, and a
		// network error reports a fixed message and drops the status code.
		ApiSdk.get().startGetTaskAward(taskId, new ApiRequestListener() {
			@Override
			public void onSuccess(Object obj) {
				AppSimpleMsg msg = (AppSimpleMsg) obj;
				if (msg.isResult()) {
					listener.onInterfaceSuccess(obj);
				} else {
					listener.onInterfaceFailed(msg.getMsg());
				}
			}

			@Override
			public void onError(int statusCode) {
				listener.onInterfaceFailed("网络好像不太给力");
			}
		});

	}

	public static void AppGetTaskList(Context context,
			final AppInterfaceListener listener) {
		ApiSdk.get().startGetTaskList(new ApiRequestListener() {
			@Override
			public void onSuccess(Object obj) {
				AppGetTaskList taskObject = (AppGetTaskList) obj;
				if (!taskObject.isResult()) {
					listener.onInterfaceFailed(taskObject.getMsg());
					return;
				}
				// Reduces each task to its status in list order; for example, tasks with statuses
				// 0, 1, 2 yield [0, 1, 2], and an empty task list yields an empty list.
				List<AppNoviceTask> list = taskObject.getDataList();

				List<Integer> resultList = new ArrayList<Integer>();
				for (AppNoviceTask item : list) {
					resultList.add(Integer.valueOf(item.getStatus()));
				}

				listener.onInterfaceSuccess(resultList);

			}

			@Override
			public void onError(int statusCode) {
				listener.onInterfaceFailed("网络好像不太给力");
			}
		});

	}

	public static void AppShareTaskReport(Context context, int taskId) {
		// Fire-and-forget report: the outcome is only logged and no listener is told.
		ApiSdk.get().startSendShareSuccess(taskId, new ApiRequestListener() {

			@Override
			public void onSuccess(Object obj) {
				AppSimpleMsg msg = (AppSimpleMsg) obj;
				if (msg.isResult()) {
					Log.d("AppShareTaskReport", "发送成功");
				} else {
					Log.d("AppShareTaskReport", "发送失败：" + msg.getMsg());
				}
			}

			@Override
			public void onError(int statusCode) {
				Log.d("AppShareTaskReport", "发送失败:网络错误");
			}
		});
	}

	public static boolean isShow = true;

	// 接口监听器
	public interface AppInterfaceListener {
		/**
		 * Receives the whole AppSimpleMsg from AppGetTaskAward, or a List<Integer> of task
		 * statuses from AppGetTaskList.
		 */
		public void onInterfaceSuccess(Object object);

		/**
		 * Receives either the server's message or a fixed network-error text.
		 */
		public void onInterfaceFailed(String message);
	}

	public static String getDeviceID() {
		// Hashes the raw device id, read through the context stored at init, with MD5 and
		// upper-cases the result, so one device gives the same string on every call.
		return SecurityUtils.getMD5Str(Utils.getDeviceID(context))
				.toUpperCase();
	}

	public static String getDeviceAttributes() {
		// Also reads the context stored by AppInitInterface.
		return Utils.getDeviceAttributes(context);
	}

}
