/*
 * Runs a payment screen with one tab per payment channel, each backed by a fragment that is
 * created the first time it is chosen and placed in the payMain container. onCreate starts two
 * requests, charge config and pay config, whose replies go to a Handler on the main thread. Only
 * after both have succeeded does detailDataPay show the available tabs and select a default one.
 * Other classes report back through the public methods, which post to the handler, open
 * AppWebActivity for a result, or swap in a tips or check-code fragment. Results from web pages
 * and the payment plugin return through onActivityResult, and exit always passes the outcome
 * string to the caller through callBack before finishing.
 */
package com.zaltaro.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltaro.bean.AppChargeConfig;
import com.zaltaro.bean.AppChargeData;
import com.zaltaro.bean.AppHTGetCode;
import com.zaltaro.bean.AppHandler;
import com.zaltaro.bean.AppMessage;
import com.zaltaro.bean.AppPay;
import com.zaltaro.bean.AppPayConfig;
import com.zaltaro.bean.AppPayData;
import com.zaltaro.bean.AppShopPayResult;
import com.zaltaro.bean.AppSimpleMsg;
import com.zaltaro.bean.AppWeb;
import com.zaltaro.common.AppConfig;
import com.zaltaro.common.CustomDialog;
import com.zaltaro.common.Utils;
import com.zaltaro.customui.MyHorizontalScrollView;
import com.zaltaro.http.ApiAsyncTask;
import com.zaltaro.http.ApiRequestListener;
import com.zaltaro.http.ApiSdk;
import com.zaltaro.pay.fragment.CardFragment;
import com.zaltaro.pay.fragment.HuitongCheckFramgent;
import com.zaltaro.pay.fragment.HuitongMessageFragment;
import com.zaltaro.pay.fragment.MessageFragment;
import com.zaltaro.pay.fragment.ShopAlipayFragment;
import com.zaltaro.pay.fragment.ShopBankCardFragment;
import com.zaltaro.pay.fragment.ShopPayFragment;
import com.zaltaro.pay.fragment.ShopWechatPayFragment;
import com.zaltaro.pay.fragment.TipsInfoFragment;
import com.zaltaro.pay.fragment.WangyingMessageFragment;
import com.zaltaro.pay.fragment.YeepayFragment;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own click listener, so the tabs, the back image and the records text all
 * route through onClick.
 */
public class ShopAppPayActivity extends FragmentActivity implements
		View.OnClickListener {

	public static final String TAG = "ShopAppPayActivity";
	private  final static int REQUEST_CODE_UNIONPAY = 10;
	public static final int MAX_PAY_PER_TIME = 5000;
	/**
	 * These two strings are the only outcomes passed to callBack by this class's own paths:
	 * success after a confirmed payment, close on failure, request error or a plain back press.
	 */
	public static final String PAY_RESULT_SUCCESS = "success";
	public static final String PAY_RESULT_CLOSE = "close";
	public CustomDialog dialog;
	private ApiAsyncTask task;
	private TextView userTextView;
	private TextView recordsText;
	private TextView alipayTv;
	private TextView bankCardTv;
	private TextView cardTv;
	private TextView messageTv;
	private TextView wyMessageTv;
	private TextView htMessageTv;
	private TextView yeepayTv;
	private TextView wechatTv;
	/**
	 * Counts the tabs made visible by detailDataPay and drives setPayTextWidth; it starts at 0 and
	 * is only ever incremented.
	 */
	private int payWayCount = 0;
	private ShopBankCardFragment shopBankCardFragment = null;
	private CardFragment cardFragment = null;
	private MessageFragment messageFragment = null;
	private ShopAlipayFragment shopAlipayFragment = null;
	private YeepayFragment yeepayFragment = null;
	private TipsInfoFragment tipsInfoFragment = null;
	private WangyingMessageFragment wyMsgFragment = null;
	private HuitongMessageFragment htMsgFragment = null;
	private HuitongCheckFramgent htChkFragment = null;
	private ShopWechatPayFragment shopWechatPayFragment = null;
	private ShopPayFragment currentFragment;
	/**
	 * Passed unchanged to RecordsActivity; nothing in this class assigns it beyond its initial 0.
	 */
	private int multiple = 0;
	/**
	 * Channel constant to that channel's money list, filled from the pay config's payType field;
	 * detailDataPay treats a non-null entry as "channel available".
	 */
	public Map<String, List<String>> payChannel = new HashMap<String, List<String>>();
	/**
	 * Channel constant to the multiplier parsed from the charge config; null until the charge
	 * config has been handled, which is how the handler tells whether that reply has arrived.
	 */
	public Map<String, Double> chargeList = null;
	/**
	 * Pay class key to client flag; null until the pay config has been handled, which serves as
	 * the arrival marker for that reply.
	 */
	public Map<String, String> payType = null;
	/**
	 * Client flag to class name, for every pay config entry regardless of its pay class.
	 */
	public Map<String, String> payClassName = new HashMap<String, String>();
	/**
	 * Flat code from the charge config to the matching channel constant; only known codes get an
	 * entry.
	 */
	public Map<String, String> payFlatCode2Channel = new HashMap<String, String>();
	/**
	 * Pay class key to money list, filled alongside payType with the same keys.
	 */
	public Map<String, List<String>> cardValue = new HashMap<String, List<String>>();
	/**
	 * True between onResume and onStop; AppWait reads it to decide whether the tips page can be
	 * shown now.
	 */
	public boolean isViewDisplay = false;
	/**
	 * True while the tips fragment is the page on screen; set by turnToTips and cleared by
	 * hideAll, and back navigation uses it to report the tips fragment's result instead of
	 * payResult.
	 */
	private boolean isCurrentTips = false;
	/**
	 * Outcome reported by the back key; starts as close and is updated by the handler,
	 * onActivityResult and outsideCallback.
	 */
	private String payResult = ShopAppPayActivity.PAY_RESULT_CLOSE;
	/**
	 * Channel constants serve as keys in payChannel and chargeList and as values in
	 * payFlatCode2Channel.
	 */
	final static public String PAYCHANEL_UNICOM = "unicom";
	final static public String PAYCHANEL_ALIPAY = "alipay";
	final static public String PAYCHANEL_UNIONPAY = "unionpay";
	final static public String PAYCHANEL_GAOYANG = "gaoyang";
	final static public String PAYCHANEL_WANGYING = "WangYing";
	final static public String PAYCHANEL_YEEPAY = "yeepay";
	final static public String PAYCHANEL_EPAY = "epay";
	final static public String PAYCHANEL_HUITONG = "HuiTong";
	final static public String PAYCHANEL_WECHAT = "weixin";
	/**
	 * Flat codes are compared with equals against getPayFlatCode in handleChargeData, each mapping
	 * to exactly one channel constant above.
	 */
	final static public String PAYFLATCODE_UNICOM = "27";
	final static public String PAYFLATCODE_ALIPAY = "01";
	final static public String PAYFLATCODE_UNIONPAY = "23";
	final static public String PAYFLATCODE_GAOYANG = "11";
	final static public String PAYFLATCODE_WANGYING = "04";
	final static public String PAYFLATCODE_YEEPAY = "03";
	final static public String PAYFLATCODE_EPAY = "16";
	final static public String PAYFLATCODE_HUITONG = "25";
	final static public String PAYFLATCODE_WECHAT = "02";
	/**
	 * Compared case-sensitively in handleData, and the matching entry is stored under the literal
	 * key "LianTong".
	 */
	final static public String PAYCLASS_UNICOM = "LianTong";
	final static public String PAYTYPECODE_UNICOM = "72";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws when the
		// feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置布局文件
		setContentView(Utils.getResourceIdByName(getPackageName(), "layout",
				"app_pay"));
		Log.i(TAG, "充值界面 onCreate");
		// set full screen
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// initPage must run before the next lines, because userTextView is null until it is looked
		// up there.
		initPage();
		// The fragment manager must be set before either config reply arrives, since detailDataPay
		// ends in fragment transactions.
		fragmentManager = getSupportFragmentManager();
		appPay = getIntent().getParcelableExtra("appPay");
		// The static instance is set before initData because the handler and AppWait call through
		// instance when the replies arrive.
		instance = this;
		userTextView.setText("我的账号: " + AppConfig.getInstance().loginMap.get("user"));
		initData();
	}
	
	private void initData() {
		// Both maps are nulled so the handler can tell which of the two config replies is still
		// outstanding.
		payType = null;
		chargeList = null;
		getChargeConfig();
		getPayConfig();
		// task now holds the pay config request started last, and that is the one handed to the
		// dialog. The dialog is dismissed only by handler cases FLAG_REQUEST_SUCCESS and
		// FLAG_REQUEST_FAILED.
		showProgress("请稍后", false, task);
	}
	
	private void getChargeConfig() {
		// Each request start overwrites task, so after initData it refers to the pay config
		// request, not this one.
		task = ApiSdk.get().startChargeConfig(this,
				new ApiRequestListener() {
					@Override
					public void onSuccess(Object obj) {
						// A successful charge config is delivered to the handler under FLAG_CHARGE_CONFIG.
						AppConfig.requestSuccess(obj, handler, AppConfig.FLAG_CHARGE_CONFIG);
					}

					@Override
					public void onError(int statusCode) {
						AppConfig.requestFail("网络好像不太给力", handler);
					}
				});
	}
	
	private void getPayConfig() {
		task = ApiSdk.get().startPayConfig(
				new ApiRequestListener() {
					@Override
					public void onSuccess(Object obj) {
						// A successful pay config is delivered to the handler under FLAG_REQUEST_SUCCESS.
						AppConfig.requestSuccess(obj, handler, AppConfig.FLAG_REQUEST_SUCCESS);
					}

					@Override
					public void onError(int statusCode) {
						AppConfig.requestFail("网络好像不太给力", handler);
					}
				});
	}
	
	private void setPayTextWidth(TextView v) {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		ViewGroup.LayoutParams params = v.getLayoutParams();
		int tabsPerScreen = 0;
		// With more than three tabs the width is fixed at a quarter of the screen and the rest
		// scroll; for example 1080 px wide and 5 tabs gives 1080 / 4 = 270 px each, while 2 tabs
		// give 540 px each.
		if (payWayCount > 3) {
			tabsPerScreen = 4;
		} else {
			// A count of 0 falls back to 1, avoiding division by zero and making the tab full
			// width.
			tabsPerScreen = payWayCount > 0 ? payWayCount : 1;
		}

		params.width = dm.widthPixels / tabsPerScreen;
		v.setLayoutParams(params);
	}

	/**
	 * Views are found by resource name at runtime through Utils.getResourceIdByName; tab
	 * visibility starts as the app_pay layout declares it and detailDataPay shows the available
	 * ones.
	 */
	private void initPage() {

		alipayTv = (TextView) findViewById(Utils.getResourceIdByName(getPackageName(), "id", "alipay_tv"));
		bankCardTv = (TextView) findViewById(Utils.getResourceIdByName(getPackageName(), "id", "bankcard_tv"));
		cardTv = (TextView) findViewById(Utils.getResourceIdByName(getPackageName(), "id", "card_tv"));
		messageTv = (TextView) findViewById(Utils.getResourceIdByName(getPackageName(), "id", "message_tv"));
		wyMessageTv = (TextView) findViewById(Utils.getResourceIdByName(getPackageName(), "id", "wy_message_tv"));
		yeepayTv = (TextView) findViewById(Utils.getResourceIdByName(getPackageName(), "id", "yeepay_tv"));
		htMessageTv = (TextView) findViewById(Utils.getResourceIdByName(getPackageName(), "id", "ht_message_tv"));
		wechatTv = (TextView) findViewById(Utils.getResourceIdByName(getPackageName(), "id", "wechatpay_tv"));

		userTextView = (TextView) findViewById(Utils.getResourceIdByName(getPackageName(), "id", "tv_title"));

		goLeft = (ImageView) findViewById(Utils.getResourceIdByName(getPackageName(), "id", "go_left"));
		goRight = (ImageView) findViewById(Utils.getResourceIdByName(getPackageName(), "id", "go_right"));
		payHeadScroll = (MyHorizontalScrollView) findViewById(Utils
				.getResourceIdByName(getPackageName(), "id", "pay_head_scroll"));

		alipayTv.setOnClickListener(this);
		bankCardTv.setOnClickListener(this);
		messageTv.setOnClickListener(this);
		wyMessageTv.setOnClickListener(this);
		yeepayTv.setOnClickListener(this);
		htMessageTv.setOnClickListener(this);
		wechatTv.setOnClickListener(this);
		cardTv.setOnClickListener(this);

		backImg = (ImageView) findViewById(Utils.getResourceIdByName(
				getPackageName(), "id", "img_back"));
		recordsText = (TextView) findViewById(Utils.getResourceIdByName(
				getPackageName(), "id", "tv_right"));

		backImg.setOnClickListener(this);
		recordsText.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the bank card, alipay and wechat tabs, the back image and the records text have
		// branches; any other tapped view only gets the keyboard hidden.
		int id = v.getId();
		if (id == bankCardTv.getId()) {
			// Tapping the tab that is already current returns at once, which also skips the
			// keyboard hiding below.
			if (currentFragment == shopBankCardFragment) {
				return;
			}
			// Order matters: selection is cleared first, the tips fragment is removed because
			// turnToTips always builds a new one, the rest are hidden, and only then is the chosen
			// page shown and its tab selected.
			resetBackground();
			delete(tipsInfoFragment);
			hideAll();
			PayByBankCard();
			// currentFragment is assigned after PayByBankCard because on the first tap that call
			// is what creates the fragment; assigning earlier would store null.
			currentFragment = shopBankCardFragment;
		} else if (id == alipayTv.getId()) {
			if (currentFragment == shopAlipayFragment) {
				return;
			}
			resetBackground();
			delete(tipsInfoFragment);
			hideAll();
			PayByAlipay();
			currentFragment = shopAlipayFragment;
		} else if (id == wechatTv.getId()) {
			if (currentFragment == shopWechatPayFragment) {
				return;
			}
			resetBackground();
			delete(tipsInfoFragment);
			hideAll();
			PayByWechat();
			currentFragment = shopWechatPayFragment;
		} else if (id == backImg.getId()) {
			// From the tips page the back image reports the tips fragment's result; otherwise it
			// always reports close, unlike the back key, which reports payResult.
			if (isCurrentTips) {
				exit(tipsInfoFragment.getResult());
			} else {
				exit(PAY_RESULT_CLOSE);
			}
		} else if (id == recordsText.getId()) {
			PayRecords();
		}
		// Hides any soft keyboard left open by the previous page's input fields.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}
	
	@Override
	protected void onDestroy() {
		// The progress dialog is dismissed before super.onDestroy so it is not left attached to a
		// destroyed window.
		disProgress();
		super.onDestroy();
		// Sets the static AppSdk.isShow flag and makes AppSdk.icon visible again if one exists.
		AppSdk.isShow = true;
		if (AppSdk.icon != null) {
			AppSdk.icon.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		isViewDisplay = true;
		super.onResume();
	}

	@Override
	protected void onStop() {
		isViewDisplay = false;
		super.onStop();
	}

	/**
	 * Only acts on an arrow that is not already gone, clearing its animation, hiding it and
	 * cancelling its set.
	 */
	private void hideArrow(AnimationSet animSet, ImageView imv) {
		if (imv.getVisibility() != View.GONE) {
			imv.clearAnimation();
			imv.setVisibility(View.GONE);
			animSet.cancel();
		}
	}

	/**
	 * Builds a fresh AnimationSet for the requested arrow each time; "go_left" moves right to
	 * left, any other value left to right.
	 */
	private void showArrowAnim(String direction) {

		float startX = 0;
		float endX = 0;
		AnimationSet animSet;
		ImageView imv;
		if (direction.equalsIgnoreCase("go_left")) {
			startX = 60.0f;
			endX = -60.0f;
			// An arrow that is already visible is left alone so its running animation is not
			// restarted.
			if (goLeft.getVisibility() == View.VISIBLE) {
				return;
			}
			imv = goLeft;
			goLeftSet = new AnimationSet(true);
			animSet = goLeftSet;
		} else {
			startX = -60.0f;
			endX = 60.0f;
			if (goRight.getVisibility() == View.VISIBLE) {
				return;
			}
			imv = goRight;
			goRightSet = new AnimationSet(true);
			animSet = goRightSet;
		}
		animSet.reset();
		AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
		TranslateAnimation ta = new TranslateAnimation(startX, endX, 0, 0);
		// In the first cycle the slide runs from 200 ms to 1500 ms and the fade from 700 ms to
		// 1500 ms, so the arrow slides fully opaque for 500 ms, then fades out as it reaches the
		// end; both repeat forever.
		ta.setStartOffset(200);
		ta.setDuration(1300);
		ta.setFillBefore(true);
		ta.setRepeatCount(Animation.INFINITE);
		ta.setRepeatMode(Animation.RESTART);
		aa.setStartOffset(700);
		aa.setDuration(800);
		aa.setFillBefore(true);
		aa.setRepeatCount(Animation.INFINITE);
		aa.setRepeatMode(Animation.RESTART);
		animSet.addAnimation(ta);
		animSet.addAnimation(aa);
		imv.setVisibility(View.VISIBLE);
		imv.startAnimation(animSet);
	}
	
	/**
	 * chargeList is replaced with a new map even when the data list is null, so any successful
	 * charge config reply marks that reply as arrived.
	 */
	private void handleChargeData(Object obj) {
		chargeList = new HashMap<String, Double>();
		AppChargeConfig chargesConfig = (AppChargeConfig) obj;
		List<AppChargeData> list = chargesConfig.getDataList();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				String exp1 = list.get(i).getExpression1();
				double charge = 1.0;
				// The multiplier is everything after the first '*' in expression1; for example
				// "amount*0.95" gives 0.95, and an expression without '*' keeps 1.0.
				if (exp1.contains("*")) { 
					charge = Double.parseDouble(exp1.substring(exp1.indexOf('*')+1));
				}
				String payFlatCode = list.get(i).getPayFlatCode();
				// Flat codes that match no constant are ignored, and a later entry with the same
				// code overwrites the earlier multiplier.
				if (payFlatCode.equals(PAYFLATCODE_UNICOM)) {
					chargeList.put(PAYCHANEL_UNICOM, charge);
					payFlatCode2Channel.put(payFlatCode, PAYCHANEL_UNICOM);
				} else if (payFlatCode.equals(PAYFLATCODE_ALIPAY)) {
					chargeList.put(PAYCHANEL_ALIPAY, charge);
					payFlatCode2Channel.put(payFlatCode, PAYCHANEL_ALIPAY);
				} else if (payFlatCode.equals(PAYFLATCODE_EPAY)) {
					chargeList.put(PAYCHANEL_EPAY, charge);
					payFlatCode2Channel.put(payFlatCode, PAYCHANEL_EPAY);
				} else if (payFlatCode.equals(PAYFLATCODE_GAOYANG)) {
					chargeList.put(PAYCHANEL_GAOYANG, charge);
					payFlatCode2Channel.put(payFlatCode, PAYCHANEL_GAOYANG);
				} else if (payFlatCode.equals(PAYFLATCODE_UNIONPAY)) {
					chargeList.put(PAYCHANEL_UNIONPAY, charge);
					payFlatCode2Channel.put(payFlatCode, PAYCHANEL_UNIONPAY);
				} else if (payFlatCode.equals(PAYFLATCODE_WANGYING)) {
					chargeList.put(PAYCHANEL_WANGYING, charge);
					payFlatCode2Channel.put(payFlatCode, PAYCHANEL_WANGYING);
				} else if (payFlatCode.equals(PAYFLATCODE_YEEPAY)) {
					chargeList.put(PAYCHANEL_YEEPAY, charge);
					payFlatCode2Channel.put(payFlatCode, PAYCHANEL_YEEPAY);
				} else if (payFlatCode.equals(PAYFLATCODE_HUITONG)) {
					chargeList.put(PAYCHANEL_HUITONG, charge);
					payFlatCode2Channel.put(payFlatCode, PAYCHANEL_HUITONG);
				} else if (payFlatCode.equals(PAYFLATCODE_WECHAT)) {
					chargeList.put(PAYCHANEL_WECHAT, charge);
					payFlatCode2Channel.put(payFlatCode, PAYCHANEL_WECHAT);
				}
			}
		}
	}

	/**
	 * Each pay config entry is sorted three ways: its pay class picks a key for payType and
	 * cardValue, its pay type picks a channel for payChannel, and its client flag always goes into
	 * payClassName.
	 */
	private void handleData(List<AppPayData> list) {
		payType = new HashMap<String, String>();
		for (int i = 0; i < list.size(); i++) {
			payClassName.put(list.get(i).getClientFlag(), list.get(i)
					.getClassName());
			// The first four pay classes are matched case-sensitively with equals, the rest with
			// equalsIgnoreCase, so "YD" matches nothing while "wangying_yd" matches "WangYing_yd".
			if (list.get(i).getPayClass().equals(PAYCLASS_UNICOM)) { // 联通
				payType.put("LianTong", list.get(i).getClientFlag());
				cardValue.put("LianTong", list.get(i).getMoneyList());
			} else if (list.get(i).getPayClass().equals("yd")) { // 移动
				payType.put("yd", list.get(i).getClientFlag());
				cardValue.put("yd", list.get(i).getMoneyList());
			} else if (list.get(i).getPayClass().equals("dx")) { // 电信
				payType.put("dx", list.get(i).getClientFlag());
				cardValue.put("dx", list.get(i).getMoneyList());
			} else if (list.get(i).getPayClass().equals("lt")) { // 联通
				payType.put("lt", list.get(i).getClientFlag());
				cardValue.put("lt", list.get(i).getMoneyList());
			} else if (list.get(i).getPayClass().equalsIgnoreCase("WangYing_yd") // 网赢移动
			) {
				payType.put("WangYing_yd", list.get(i).getClientFlag());
				cardValue.put("WangYing_yd", list.get(i).getMoneyList());
			} else if (list.get(i).getPayClass().equalsIgnoreCase("WangYing_dx") // 网赢电信
			) {
				payType.put("WangYing_dx", list.get(i).getClientFlag());
				cardValue.put("WangYing_dx", list.get(i).getMoneyList());
			} else if (list.get(i).getPayClass().equalsIgnoreCase("WangYing_lt") // 网赢联通
			) {
				payType.put("WangYing_lt", list.get(i).getClientFlag());
				cardValue.put("WangYing_lt", list.get(i).getMoneyList());
			} else if (list.get(i).getPayClass().equalsIgnoreCase("Huitongyd") // 汇通移动
			) {
				payType.put("Huitongyd", list.get(i).getClientFlag());
				cardValue.put("Huitongyd", list.get(i).getMoneyList());
			} else if (list.get(i).getPayClass().equalsIgnoreCase("Huitongdx") // 汇通电信
			) {
				payType.put("Huitongdx", list.get(i).getClientFlag());
				cardValue.put("Huitongdx", list.get(i).getMoneyList());
			} else if (list.get(i).getPayClass().equalsIgnoreCase("Huitonglt") // 汇通联通
			) {
				payType.put("Huitonglt", list.get(i).getClientFlag());
				cardValue.put("Huitonglt", list.get(i).getMoneyList());
			}
			
			// These pay type checks are independent ifs, not an else chain, so one entry can fill
			// payChannel and also the payType and cardValue keys matched above and below.
			if (PAYCHANEL_UNICOM.equalsIgnoreCase(list.get(i).getPayType())) {
				payChannel.put(PAYCHANEL_UNICOM, list.get(i).getMoneyList());
			}
			if ("unionpay".equalsIgnoreCase(list.get(i).getPayType())) {
				payChannel.put(PAYCHANEL_UNIONPAY, list.get(i).getMoneyList());
			}
			if ("gaoyang".equalsIgnoreCase(list.get(i).getPayType())) {
				payChannel.put(PAYCHANEL_GAOYANG, list.get(i).getMoneyList());
			}
			// 易通支付
			if ("epay".equalsIgnoreCase(list.get(i).getPayType())) {
				payChannel.put(PAYCHANEL_EPAY, list.get(i).getMoneyList());
			}
			// 支付宝
			if ("alipay".equalsIgnoreCase(list.get(i).getPayType())) {
				payChannel.put(PAYCHANEL_ALIPAY, list.get(i).getMoneyList());
			}
			// 易宝
			if ("yeepay".equalsIgnoreCase(list.get(i).getPayType())) {
				payChannel.put(PAYCHANEL_YEEPAY, list.get(i).getMoneyList());
			}
			// 网赢
			if ("WangYing".equalsIgnoreCase(list.get(i).getPayType())) {
				payChannel.put(PAYCHANEL_WANGYING, list.get(i).getMoneyList());
			}
			// 汇通
			if ("HuiTong".equalsIgnoreCase(list.get(i).getPayType())) {
				payChannel.put(PAYCHANEL_HUITONG, list.get(i).getMoneyList());
			}
			// 微信
			if ("weixin".equalsIgnoreCase(list.get(i).getPayType())) {
				payChannel.put(PAYCHANEL_WECHAT, list.get(i).getMoneyList());
			}
			
			// These pay class checks also run after the else chain above, so one entry can add
			// more than one key to payType and cardValue.
			if ("unionpay".equalsIgnoreCase(list.get(i).getPayClass())) {
				cardValue.put("unionpay", list.get(i).getMoneyList());
				payType.put("unionpay", list.get(i).getClientFlag());
			}
			if ("AlipayQuick".equalsIgnoreCase(list.get(i).getPayClass())) {
				cardValue.put("AlipayQuick", list.get(i).getMoneyList());
				payType.put("AlipayQuick", list.get(i).getClientFlag());
			}
			if ("alipayquickwap"
					.equalsIgnoreCase(list.get(i).getPayClass())) {
				cardValue.put("alipayquickwap", list.get(i).getMoneyList());
				payType.put("alipayquickwap", list.get(i).getClientFlag());
			}
			if ("yeepayOnekey".equalsIgnoreCase(list.get(i).getPayClass())) {
				cardValue.put("yeepayOnekey", list.get(i).getMoneyList());
				payType.put("yeepayOnekey", list.get(i).getClientFlag());
			}
			if ("10086".equalsIgnoreCase(list.get(i).getPayClass())) {
				cardValue.put("10086", list.get(i).getMoneyList());
				payType.put("10086", list.get(i).getClientFlag());
			}
			if ("chinaunicom".equalsIgnoreCase(list.get(i).getPayClass())) {
				cardValue.put("chinaunicom", list.get(i).getMoneyList());
				payType.put("chinaunicom", list.get(i).getClientFlag());
			}
			if ("ct".equalsIgnoreCase(list.get(i).getPayClass())) {
				cardValue.put("ct", list.get(i).getMoneyList());
				payType.put("ct", list.get(i).getClientFlag());
			}
			if ("epayyd".equalsIgnoreCase(list.get(i).getPayClass())) {// 易通移动
				cardValue.put("epayyd", list.get(i).getMoneyList());
				payType.put("epayyd", list.get(i).getClientFlag());
			}
			if ("epaydx".equalsIgnoreCase(list.get(i).getPayClass())) {// 易通电信
				cardValue.put("epaydx", list.get(i).getMoneyList());
				payType.put("epaydx", list.get(i).getClientFlag());
			}
			if ("epaylt".equalsIgnoreCase(list.get(i).getPayClass())) {// 易通联通
				cardValue.put("epaylt", list.get(i).getMoneyList());
				payType.put("epaylt", list.get(i).getClientFlag());
			}
			if ("weixin".equalsIgnoreCase(list.get(i).getPayClass())) {// 微信
				cardValue.put("weixin", list.get(i).getMoneyList());
				payType.put("weixin", list.get(i).getClientFlag());
			}
		}
	}

	/**
	 * Makes each available channel's tab visible and counts it, selects a default page, then sizes
	 * every tab; sizing must come last because it divides by the final payWayCount.
	 */
	public void detailDataPay() {
		boolean hasAlipay = false;
		boolean hasUnionpay = false;
		boolean hasWechat = false;
		if (payChannel.get(PAYCHANEL_ALIPAY) != null) {
			hasAlipay = true;
			alipayTv.setVisibility(View.VISIBLE);
			payWayCount++;
		}
		if (payChannel.get(PAYCHANEL_UNIONPAY) != null) {
			hasUnionpay = true;
			bankCardTv.setVisibility(View.VISIBLE);
			payWayCount++;
		}
		// The wechat tab also needs the app meta-data WX_PAY_STATE to be anything other than
		// "off", compared ignoring case.
		if (!Utils.getMetaDataString(getApplicationContext(), "WX_PAY_STATE")
						.equalsIgnoreCase("off")
				&& payChannel.get(PAYCHANEL_WECHAT) != null) {// 微信
			hasWechat = true;
			wechatTv.setVisibility(View.VISIBLE);
			payWayCount++;
		}
		// Default page priority is alipay, then unionpay, then wechat; with none available no page
		// is shown and currentFragment stays null.
		if (hasAlipay) {
			PayByAlipay();
			currentFragment = shopAlipayFragment;
		} else if (hasUnionpay) {
			PayByBankCard();
			currentFragment = shopBankCardFragment;
		} else if (hasWechat) {
			PayByWechat();
			currentFragment = shopWechatPayFragment;
		}
		// All eight tabs are sized, including ones this class never makes visible, so they have
		// the right width if shown.
		setPayTextWidth(alipayTv);
		setPayTextWidth(bankCardTv);
		setPayTextWidth(cardTv);
		setPayTextWidth(messageTv);
		setPayTextWidth(wyMessageTv);
		setPayTextWidth(yeepayTv);
		setPayTextWidth(htMessageTv);
		setPayTextWidth(wechatTv);
	}

	/**
	 * Opens MyCoupon with the same slide-in-from-right transition used for records.
	 */
	public void MyCoupon() {
		Intent intent = new Intent();
		intent.setClass(this, MyCoupon.class);
		startActivity(intent);
		overridePendingTransition(Utils.getResourceIdByName(getPackageName(), "anim", "slide_in_right"),
				Utils.getResourceIdByName(getPackageName(), "anim", "slide_out_left"));
	}

	/**
	 * Opens the records screen, passing multiple and a fixed "gameMoney" label as extras.
	 */
	private void PayRecords() {
		Intent intent = new Intent();
		intent.setClass(this, RecordsActivity.class);
		intent.putExtra("multiple", multiple);
		intent.putExtra("gameMoney", "礼包");
		startActivity(intent);
		overridePendingTransition(Utils.getResourceIdByName(getPackageName(), "anim", "slide_in_right"),
				Utils.getResourceIdByName(getPackageName(), "anim", "slide_out_left"));
	}

	/**
	 * Each PayBy method selects its tab and shows its fragment, creating it and adding it under a
	 * fixed tag on first use, and showing the existing instance afterwards.
	 */
	private void PayByBankCard() {
		bankCardTv.setSelected(true);
		if (shopBankCardFragment != null) {
			display(shopBankCardFragment);
		} else {
			shopBankCardFragment = new ShopBankCardFragment();
			exChange(shopBankCardFragment, "bankcard");
		}
	}

	private void PayByCard() {
		cardTv.setSelected(true);
		if (cardFragment != null) {
			display(cardFragment);
		} else {
			cardFragment = new CardFragment();
			exChange(cardFragment, "card");
		}
	}

	private void PayByMessage() {
		messageTv.setSelected(true);
		if (messageFragment != null) {
			display(messageFragment);
		} else {
			messageFragment = new MessageFragment();
			exChange(messageFragment, "message");
		}
	}

	private void PayByWangYing() {
		wyMessageTv.setSelected(true);
		if (wyMsgFragment != null) {
			display(wyMsgFragment);
		} else {
			wyMsgFragment = new WangyingMessageFragment();
			exChange(wyMsgFragment, "wangying");
		}
	}

	private void PayByAlipay() {
		alipayTv.setSelected(true);
		if (shopAlipayFragment != null) {
			display(shopAlipayFragment);
		} else {
			shopAlipayFragment = new ShopAlipayFragment();
			exChange(shopAlipayFragment, "alipay");
		}
	}

	private void PayByHuiTong() {
		htMessageTv.setSelected(true);
		if (htMsgFragment != null) {
			display(htMsgFragment);
		} else {
			htMsgFragment = new HuitongMessageFragment();
			exChange(htMsgFragment, "ht_message");
		}
	}

	private void PayByYeepay() {
		yeepayTv.setSelected(true);
		if (yeepayFragment != null) {
			display(yeepayFragment);
		} else {
			yeepayFragment = new YeepayFragment();
			exChange(yeepayFragment, "yeepay");
		}
	}

	private void PayByWechat() {
		wechatTv.setSelected(true);
		if (shopWechatPayFragment != null) {
			display(shopWechatPayFragment);
		} else {
			shopWechatPayFragment = new ShopWechatPayFragment();
			exChange(shopWechatPayFragment, "wechatpay");
		}
	}

	/**
	 * Clears the selected state on every tab, so only the tab chosen next ends up highlighted.
	 */
	private void resetBackground() {
		alipayTv.setSelected(false);
		bankCardTv.setSelected(false);
		cardTv.setSelected(false);
		messageTv.setSelected(false);
		wyMessageTv.setSelected(false);
		htMessageTv.setSelected(false);
		yeepayTv.setSelected(false);
		wechatTv.setSelected(false);
	}

	/**
	 * Adds the fragment to the payMain container under the given tag and shows it; the tag lets
	 * the fragment manager find it later.
	 */
	private void exChange(Fragment fragment, String table) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.add(Utils.getResourceIdByName(getPackageName(), "id", "payMain"), fragment, table);
		transaction.setCustomAnimations(Utils.getResourceIdByName(getPackageName(), "anim", "slide_in_left"),
				Utils.getResourceIdByName(getPackageName(), "anim", "slide_out_right"));
		transaction.show(fragment);
		// commitAllowingStateLoss lets the transaction go through even after the activity state
		// was saved, at the cost of that change possibly being lost on restore.
		transaction.commitAllowingStateLoss();
	}

	/**
	 * Shows an already added fragment; unlike exChange it adds nothing, so it must only get
	 * fragments that exChange has added.
	 */
	private void display(Fragment fragment) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.setCustomAnimations(Utils.getResourceIdByName(getPackageName(), "anim", "slide_in_left"),
				Utils.getResourceIdByName(getPackageName(), "anim", "slide_out_right"));
		transaction.show(fragment);
		transaction.commitAllowingStateLoss();
	}

	/**
	 * Removes the fragment from the manager; a null argument is ignored, so it is harmless before
	 * any tips page exists.
	 */
	private void delete(Fragment fragment) {
		if (fragment != null) {
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.remove(fragment);
			transaction.commitAllowingStateLoss();
		}
	}

	/**
	 * Hides every fragment created so far in one transaction and clears isCurrentTips, so the
	 * caller decides what is shown next.
	 */
	private void hideAll() {
		isCurrentTips = false;
		FragmentTransaction hideTrans = fragmentManager.beginTransaction();
		if (shopBankCardFragment != null) {
			hideTrans.hide(shopBankCardFragment);
		}
		if (cardFragment != null) {
			hideTrans.hide(cardFragment);
		}
		if (messageFragment != null) {
			hideTrans.hide(messageFragment);
		}
		if (shopAlipayFragment != null) {
			hideTrans.hide(shopAlipayFragment);
		}
		if (yeepayFragment != null) {
			hideTrans.hide(yeepayFragment);
		}
		if (wyMsgFragment != null) {
			hideTrans.hide(wyMsgFragment);
		}
		if (tipsInfoFragment != null) {
			hideTrans.hide(tipsInfoFragment);
		}
		if (htMsgFragment != null) {
			hideTrans.hide(htMsgFragment);
		}
		if (htChkFragment != null) {
			hideTrans.hide(htChkFragment);
		}
		if (shopWechatPayFragment != null) {
			hideTrans.hide(shopWechatPayFragment);
		}
		// This transaction uses commit rather than commitAllowingStateLoss, so hideAll must run
		// before the activity state is saved or the fragment manager throws.
		hideTrans.commit();
	}

	/**
	 * A new dialog replaces the field each time, so disProgress can only dismiss the most recent
	 * one; cancel false makes it ignore the back key.
	 */
	public void showProgress(String str, boolean cancel, ApiAsyncTask task) {
		dialog = new CustomDialog(
				this,
				Utils.getResourceIdByName(getPackageName(), "style", "MyDialog"),
				str,
				task);
		dialog.setCancelable(cancel);
		dialog.show();
	}

	/**
	 * Does nothing if no dialog was ever shown; dismissing an already dismissed dialog is allowed
	 * by Android.
	 */
	public void disProgress() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * Any res other than "success" counts as a failure. The result is posted as FLAG_PAY_RESULT so
	 * it is handled on the main thread.
	 */
	public void AppPayResult(String res, String msg) {
		Message message = new Message();
		AppSimpleMsg simpleMsg = new AppSimpleMsg();
		if (res.equals(PAY_RESULT_SUCCESS)) {
			simpleMsg.setResult(true);
		} else {
			simpleMsg.setResult(false);
		}
		simpleMsg.setMsg(msg);
		message.what = AppConfig.FLAG_PAY_RESULT;
		message.obj = simpleMsg;
		handler.sendMessage(message);
	}

	/**
	 * A visible screen posts FLAG_DISPLAY_TIPS and shows the tips page. Otherwise it posts
	 * FLAG_WAIT, which calls back here, so the message keeps cycling through the handler until
	 * onResume sets isViewDisplay.
	 */
	public void AppWait(Object object) {
		// An object of the wrong type throws a ClassCastException, which is printed and otherwise
		// ignored, so the wait simply stops.
		try {
			AppHandler appHandler = (AppHandler) object;
			if (instance.isViewDisplay) {
				instance.waitOnResume(AppConfig.FLAG_DISPLAY_TIPS,
						appHandler.getResult(), appHandler.getMsg(),
						appHandler.getIsImage());
			} else {
				instance.waitOnResume(AppConfig.FLAG_WAIT,
						appHandler.getResult(), appHandler.getMsg(),
						appHandler.getIsImage());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the tips page built from the result, message and image flag carried by the AppHandler.
	 */
	public void AppDisplay(Object object) {
		try {
			AppHandler appHandler = (AppHandler) object;
			turnToTips(appHandler.getResult(), appHandler.getMsg(),
					appHandler.getIsImage());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A successful card payment shows the tips page as success with the image flag set; a failure
	 * only toasts the message and stays on the current page.
	 */
	public void YeepayWithCard(Object object) {
		try {
			AppMessage app = (AppMessage) object;
			if (app.isResult()) {
				turnToTips(PAY_RESULT_SUCCESS, app.getMsg(), true);
			} else {
				AppConfig.showToast(this, app.getMsg());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A failed request only toasts the message; nothing is opened and the page stays as it is.
	 */
	public void YeepayOneKey(Object object) {
		try {
			AppWeb app = (AppWeb) object;
			if (app.isResult()) {
				// Request code ACTION_YEEPAY_WAP brings the web page's result back through
				// onActivityResult.
				turnToWeb(app.getPayUrl(), AppConfig.ACTION_YEEPAY_WAP);
			} else {
				AppConfig.showToast(this, app.getMsg());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same path as YeepayOneKey: success opens the pay URL under ACTION_YEEPAY_WAP, failure
	 * toasts.
	 */
	public void YeepayQuick(Object object) {
		try {
			AppWeb app = (AppWeb) object;
			if (app.isResult()) {
				turnToWeb(app.getPayUrl(), AppConfig.ACTION_YEEPAY_WAP);
			} else {
				AppConfig.showToast(this, app.getMsg());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A failed request only toasts its message and opens nothing.
	 */
	public void AlipayWap(Object object) {
		try {
			AppWeb alipay = (AppWeb) object;
			if (alipay.isResult()) {
				// Request code ACTION_ALIPAY_WAP brings the web page's result back through
				// onActivityResult.
				turnToWeb(alipay.getPayUrl(), AppConfig.ACTION_ALIPAY_WAP);
			} else {
				AppConfig.showToast(this, alipay.getMsg());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void payWithUnionpay(Object object) {
		try {
			AppShopPayResult union = (AppShopPayResult) object;
			// On success the payment plugin is started with the returned order id; its result
			// comes back to onActivityResult.
			if(union.isResult()){
				String mMode = "00";
				UPPayAssistEx.startPayByJAR(this, PayActivity.class, null, null, union.getOrderId(),
		                mMode);
			} else {
				AppConfig.showToast(this, union.getMsg());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A false result does nothing; on success the URL opens with request code 0, which matches no
	 * case in onActivityResult, so whatever that page returns is ignored.
	 */
	public void mobileCheck(Object object) {
		AppHTGetCode msg = (AppHTGetCode) object;
		if(msg.isResult()) {
			turnToWeb(msg.getUrl(), 0);
		}
	}
	
	/**
	 * callBack must run before finish so the result intent is set by the time the activity
	 * finishes and the caller receives it.
	 */
	public void exit(String result) {
		callBack(result);
		finish();
		overridePendingTransition(Utils.getResourceIdByName(getPackageName(), "anim", "slide_in_left"),
				Utils.getResourceIdByName(getPackageName(), "anim", "slide_out_right"));
	}
	
	/**
	 * Created with the no-argument constructor as a field initializer, so it is bound to the
	 * looper of the thread building the activity, the main thread, and every case runs there.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A string message under FLAG_REQUEST_FAILED toasts, dismisses the dialog and closes the
			// screen with "close".
			case AppConfig.FLAG_REQUEST_FAILED:
				AppConfig.showToast(instance, (String) msg.obj);
				payResult = ShopAppPayActivity.PAY_RESULT_CLOSE;
				disProgress();
				exit(payResult);
				break;
			// Handles the charge config reply; it calls detailDataPay only if payType shows the
			// pay config has already been handled, so whichever successful reply comes second
			// builds the tabs, once.
			case AppConfig.FLAG_CHARGE_CONFIG:
				AppChargeConfig chargeConfig = (AppChargeConfig) msg.obj;
				if (chargeConfig.isResult()) {
					instance.handleChargeData(msg.obj);
					// For example, if the pay config arrives first, payType is set and chargeList
					// is still null, so nothing is built until this case runs and finds payType
					// set.
					if (instance.payType != null) {
						instance.detailDataPay();
					}
				} else {
					AppConfig
							.showToast(instance, chargeConfig.getMsg());
				}
				break;
			// Handles the pay config reply with the same join check, but looking at chargeList.
			case AppConfig.FLAG_REQUEST_SUCCESS:
				AppPayConfig payConfig = (AppPayConfig) msg.obj;
				if (payConfig.isResult()) {
					instance.handleData(payConfig.getAppPayDatas());
					if (instance.chargeList != null) {
						instance.detailDataPay();
					}
				} else {
					AppConfig.showToast(instance, payConfig.getMsg());
				}
				// The dialog is dismissed here whether or not the config was accepted, while a
				// charge config reply alone leaves it up.
				disProgress();
				break;
			// Re-enters AppWait, which posts FLAG_WAIT again until the screen is visible; this
			// keeps a tips request queued instead of losing it.
			case AppConfig.FLAG_WAIT:
				instance.AppWait(msg.obj);
				break;
			case AppConfig.FLAG_PAY_RESULT:
				AppSimpleMsg simpleMsg = (AppSimpleMsg) msg.obj;
				payResult = simpleMsg.isResult() ? PAY_RESULT_SUCCESS
						: PAY_RESULT_CLOSE;
				// Success exits with success right away; failure toasts and stays on the screen,
				// leaving payResult at close for the back key.
				if (simpleMsg.isResult()) {
					AppConfig.showMyToast(instance, "支付成功", Toast.LENGTH_SHORT);
					exit(payResult);
				} else {
					AppConfig.showMyToast(instance, simpleMsg.getMsg(), Toast.LENGTH_SHORT);
				}
				break;
			case AppConfig.FLAG_DISPLAY_TIPS:
				instance.AppDisplay(msg.obj);
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A returning activity that sets no data intent is ignored, so nothing changes and no tips
		// page appears.
		if (data == null) {
			return;
		}

		String result;
		String msg = null;
		
		// This runs before onResume, while isViewDisplay is still false after onStop, which is why
		// the web cases post FLAG_WAIT and let AppWait hold the tips page until the screen is
		// visible.
		switch (requestCode) {
		case AppConfig.ACTION_ALIPAY_WAP:
			// The web pages always go to the tips page as "success", and their "result" extra
			// becomes the tips text. FLAG_WAIT holds this until the screen is visible again.
			waitOnResume(AppConfig.FLAG_WAIT, "success",
					data.getStringExtra("result"), false);
			break;
		case AppConfig.ACTION_YEEPAY_WAP:
			waitOnResume(AppConfig.FLAG_WAIT, "success",
					data.getStringExtra("result"), false);
			break;
		case REQUEST_CODE_UNIONPAY:
			// Results for request code REQUEST_CODE_UNIONPAY carry a "pay_result" extra. Any value
			// other than success, fail or cancel is ignored.
			result = data.getExtras().getString("pay_result");

			// Values are compared ignoring case; only success closes the screen, while fail and
			// cancel toast and leave the user on the payment page.
			if (result.equalsIgnoreCase("success")) {
				msg = "支付成功！";
				AppConfig.showMyToast(this, msg);
				exit(ShopAppPayActivity.PAY_RESULT_SUCCESS);
			} else if (result.equalsIgnoreCase("fail")) {
				msg = "支付失败！";
				AppConfig.showMyToast(this, msg);
				// payResult is reset to close so a later back press does not report success.
				payResult = ShopAppPayActivity.PAY_RESULT_CLOSE;
			} else if (result.equalsIgnoreCase("cancel")) {
				msg = "取消支付";
				AppConfig.showMyToast(this, msg);
				payResult = ShopAppPayActivity.PAY_RESULT_CLOSE;
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * The request code is sent both as the result request code and as the "type" extra for
	 * AppWebActivity.
	 */
	private void turnToWeb(String url, int requestCode) {
		Intent intent = new Intent();
		intent.putExtra("url", url);
		intent.putExtra("type", requestCode);
		intent.setClass(this, AppWebActivity.class);
		startActivityForResult(intent, requestCode);
		overridePendingTransition(Utils.getResourceIdByName(getPackageName(), "anim", "slide_in_right"),
				Utils.getResourceIdByName(getPackageName(), "anim", "slide_out_left"));
	}
	
	/**
	 * A new tips fragment is built for every call with result, tips text and image flag as
	 * arguments; isCurrentTips is set after the add so back navigation reads this fragment's
	 * result.
	 */
	private void turnToTips(String result, String msg, boolean isImage) {
		hideAll();
		tipsInfoFragment = new TipsInfoFragment();
		Bundle bundle = new Bundle();
		bundle.putString("result", result);
		bundle.putString("tips", msg);
		bundle.putBoolean("isImage", isImage);
		tipsInfoFragment.setArguments(bundle);
		exChange(tipsInfoFragment, "tips");
		isCurrentTips = true;
	}
	
	/**
	 * Shows a new check-code page with the amount, pay type and provider as arguments; hideAll has
	 * cleared isCurrentTips, so back from here exits with payResult.
	 */
	public void turnToCheckCode(String amount, String payType, String provider) {
		hideAll();
		htChkFragment = new HuitongCheckFramgent();
		Bundle bundle = new Bundle();
		bundle.putString("amount", amount);
		bundle.putString("payType", payType);
		bundle.putString("provider", provider);
		htChkFragment.setArguments(bundle);
		exChange(htChkFragment, "checkcode");
	}

	private ImageView backImg;
	private ImageView goLeft;
	private ImageView goRight;
	private AnimationSet goLeftSet;
	private AnimationSet goRightSet;
	/**
	 * Set in onCreate before any config reply can arrive; every fragment transaction in this class
	 * goes through it.
	 */
	public FragmentManager fragmentManager;
	/**
	 * Read once from the launching intent in onCreate; onNewIntent does not refresh it.
	 */
	private AppPay appPay;
	private MyHorizontalScrollView payHeadScroll;
	/**
	 * Static reference set in onCreate and used by the handler and AppWait to call back into this
	 * activity.
	 */
	public static ShopAppPayActivity instance = null;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key mirrors the back image on the tips page, but elsewhere reports payResult,
		// which can be success after outsideCallback or close.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回键
			if (isCurrentTips) {
				exit(tipsInfoFragment.getResult());
			} else {
				exit(payResult);
			}
		}
		// After exit the key is still passed to the default handling, which also acts on back.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Wraps the result, text and image flag in an AppHandler and posts it under the given flag, so
	 * the work runs in a later pass of the main thread's message loop.
	 */
	public void waitOnResume(int flag, String result, String text,
			Boolean isImage) {
		AppHandler appHandler = new AppHandler();
		appHandler.setResult(result);
		appHandler.setIsImage(isImage);
		appHandler.setMsg(text);
		Message message = handler.obtainMessage();
		message.what = flag;
		message.obj = appHandler;
		handler.sendMessage(message);
	}

	public void callBack(String res) {
		Intent intent = new Intent();
		intent.putExtra("result", res);
		// The caller gets result code PAY_RESULT_CODE and the outcome string under "result".
		setResult(AppSdk.PAY_RESULT_CODE, intent);
	}

	/**
	 * Records the outcome; only success closes the screen at once, any other value is kept and
	 * reported when the user leaves with the back key.
	 */
	public void outsideCallback(String res) {
		payResult = res;
		if (res.equals(PAY_RESULT_SUCCESS)) {
			exit(res);
		}
	}
	
	/**
	 * setIntent makes getIntent return the newest intent, though appPay is only read in onCreate
	 * and keeps the first one.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);  
	    setIntent(intent);
	}
}
