/*
 * Runs a payment screen in which each tab shows one payment fragment. On create it reads the
 * AppPay extra and asks the server whether recharging is allowed; a yes reaches handler as
 * FLAG_INIT, which builds the layout and starts two config requests, one for charge ratios and one
 * for pay channels. Each reply fills its own shared maps (chargeList, or payType with payChannel
 * and cardValue), and whichever reply arrives second finds the other map non-null and calls
 * detailDataPay to show the enabled tabs and open the first. Fragments, web pages and the bank
 * plugin report back through the public methods and onActivityResult, which post to handler or
 * call exit; exit sets the activity result through callBack before finishing.
 */
package com.zaltaro.activity;

import android.content.Context;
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
import com.zaltaro.bean.AppOrder;
import com.zaltaro.bean.AppPay;
import com.zaltaro.bean.AppPayConfig;
import com.zaltaro.bean.AppPayData;
import com.zaltaro.bean.AppSimpleMsg;
import com.zaltaro.bean.AppUnionPay;
import com.zaltaro.bean.AppWeb;
import com.zaltaro.common.AppConfig;
import com.zaltaro.common.CustomDialog;
import com.zaltaro.common.Utils;
import com.zaltaro.customui.DialogPayConfirm;
import com.zaltaro.customui.MyHorizontalScrollView;
import com.zaltaro.http.ApiAsyncTask;
import com.zaltaro.http.ApiRequestListener;
import com.zaltaro.http.ApiSdk;
import com.zaltaro.pay.fragment.AlipayFragment;
import com.zaltaro.pay.fragment.CardFragment;
import com.zaltaro.pay.fragment.HuitongCheckFramgent;
import com.zaltaro.pay.fragment.HuitongMessageFragment;
import com.zaltaro.pay.fragment.MessageFragment;
import com.zaltaro.pay.fragment.PayFragment;
import com.zaltaro.pay.fragment.TipsInfoFragment;
import com.zaltaro.pay.fragment.UnionPayFragment;
import com.zaltaro.pay.fragment.WXPayFragment;
import com.zaltaro.pay.fragment.WangyingMessageFragment;
import com.zaltaro.pay.fragment.YeepayFragment;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppPayActivity extends FragmentActivity implements View.OnClickListener {
	public static final int MAX_PAY_PER_TIME = 5000;
	private ApiAsyncTask task;
	public static final String PAYCLASS_UNICOM = "LianTong";
	/**
	 * Channel keys. handleChargeData stores ratios under them in chargeList, handleData fills
	 * payChannel under them, and detailDataPay looks some of them up in payChannel to decide which
	 * tabs to show.
	 */
	public static final String PAYCHANEL_UNICOM = "unicom";
	public static final String PAYCHANEL_ALIPAY = "alipay";
	public static final String PAYCHANEL_UNIONPAY = "shengpay";
	public static final String PAYCHANEL_EPAY = "epay";
	public static final String PAYCHANEL_HUITONG = "HuiTong";
	public static final String PAYCHANEL_YEEPAY = "yeepay";
	public static final String PAYCHANEL_GAOYANG = "gaoyang";
	public static final String PAYCHANEL_WANGYING = "WangYing";
	public static final String PAYCHANEL_WECHAT = "weixin";

	/**
	 * Flat codes as they arrive from AppChargeData.getPayFlatCode. handleChargeData turns each one
	 * it matches into a channel key and records the pair in payFlatCode2Channel; the weixin key is
	 * reached through PAYFLATCODE_WECHATPAY, not PAYFLATCODE_WECHAT.
	 */
	public static final String PAYTYPECODE_UNICOM = "72";
	public static final String PAYFLATCODE_UNICOM = "27";
	public static final String PAYFLATCODE_ALIPAY = "01";
	public static final String PAYFLATCODE_EPAY = "16";
	public static final String PAYFLATCODE_UNIONPAY = "92";
	public static final String PAYFLATCODE_HUITONG = "25";
	public static final String PAYFLATCODE_YEEPAY = "03";
	public static final String PAYFLATCODE_GAOYANG = "11";
	public static final String PAYFLATCODE_WANGYING = "04";
	public static final String PAYFLATCODE_WECHAT = "02";
	public static final String PAYFLATCODE_WECHATPAY = "93";
	/**
	 * Result strings passed to exit and callBack. AppPayResult treats only an exact success as
	 * success.
	 */
	public static final String PAY_RESULT_SUCCESS = "success";
	public static final String PAY_RESULT_CLOSE = "close";
	/**
	 * Assigned in init, not onCreate, so it keeps its previous value until the recharge check
	 * succeeds; handler and AppWait call through it.
	 */
	public static AppPayActivity instance = null;
	/**
	 * Request codes for startActivityForResult that onActivityResult switches on. unionPay passes
	 * REQUEST_CODE_UNIONPAY to turnToWeb, which uses it both as the request code and as the type
	 * extra.
	 */
	private static final int REQUEST_CODE_UNIONPAY = 10;
	private static final int REQUEST_CODE_WXPAY = 1;
	public static final String TAG = "AppPayActivity";
	/**
	 * Handler codes for the recharge check. The same switch also handles the AppConfig FLAG_
	 * values, so these must differ from them or the switch will not compile.
	 */
	private static final int FLAG_INIT = 301;
	private static final int FLAG_CANT_RECHARGE = 302;

	/**
	 * Number of tabs made visible by detailDataPay. It sets the tab width and, above 4, turns on
	 * the scroll arrows; this class only ever increments it.
	 */
	private int payWayCount = 0;

	public FragmentManager fragmentManager;

	private ImageView goLeft, goRight;

	/**
	 * The current arrow animations. showArrowAnim replaces them, and hideArrow cancels them.
	 */
	private AnimationSet goLeftSet;
	private AnimationSet goRightSet;

	private TextView alipayTv;
	private TextView bankCardTv;
	private TextView messageTv;
	private TextView wyMessageTv;
	private TextView yeepayTv;
	private TextView htMessageTv;
	private TextView cardTv;
	private TextView wechatTv;
	private TextView userTextView;
	private MyHorizontalScrollView payHeadScroll;
	private ImageView backImg;
	private TextView recordsText;

	private UnionPayFragment bankCardFragment = null;
	private CardFragment cardFragment = null;
	private MessageFragment messageFragment = null;
	private AlipayFragment alipayFragment = null;
	private YeepayFragment yeepayFragment = null;
	private TipsInfoFragment tipsInfoFragment = null;
	private WangyingMessageFragment wyMsgFragment = null;
	private HuitongMessageFragment htMsgFragment = null;
	private HuitongCheckFramgent htChkFragment = null;
	private PayFragment wechatPayFragment = null;

	/**
	 * Fragment of the selected tab. onClick compares a tapped tab's fragment against it to ignore
	 * taps on the tab already shown.
	 */
	private PayFragment currentFragment;

	/**
	 * Copied from the AppPay extra in onCreate and passed on unchanged to RecordsActivity.
	 */
	private String gameMoney = "";
	private int multiple = 0;
	/**
	 * Filled by handleData, keyed by each entry's pay type. A non-null entry is what makes a tab
	 * visible in detailDataPay.
	 */
	public Map<String, List<String>> payChannel = new HashMap<String, List<String>>();
	/**
	 * Null until handleChargeData runs. The handler takes a non-null value to mean the charge
	 * config reply has already been parsed.
	 */
	public Map<String, Double> chargeList = null;
	/**
	 * Null until handleData runs. It is the pay config half of the same arrival check.
	 */
	public Map<String, String> payType = null;
	/**
	 * Maps every entry's client flag to its class name, whatever its pay class.
	 */
	public Map<String, String> payClassName = new HashMap<String, String>();
	public Map<String, String> payFlatCode2Channel = new HashMap<String, String>();
	/**
	 * Money lists keyed by pay class. detailDataPay needs a yeepayOnekey entry here as well as the
	 * yeepay channel before it shows that tab.
	 */
	public Map<String, List<String>> cardValue = new HashMap<String, List<String>>();
	private AppPay appPay;

	/**
	 * True between onResume and onStop. AppWait uses it to decide whether to show tips now or post
	 * the message again.
	 */
	public boolean isViewDisplay = false;
	/**
	 * True while the tips fragment is showing. turnToTips sets it and hideAll clears it; while it
	 * is true, back exits with the tips fragment's own result.
	 */
	private boolean isCurrentTips = false;
	/**
	 * Reported by the hardware back key when no tips are showing. It starts as close and is
	 * changed by the pay result branch, by failures and by outsideCallback.
	 */
	private String payResult = PAY_RESULT_CLOSE;
	/**
	 * Only the latest progress dialog is kept, because showProgress overwrites this field, so
	 * disProgress dismisses only the most recent one.
	 */
	public CustomDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 设置标题栏不显示
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);// 设置全屏
		// The AppPay extra must be present. multiple and gameMoney are read from it at once, and
		// callBack falls back to it when no AppOrder exists.
		appPay = getIntent().getParcelableExtra("appPay");
		multiple = appPay.getMultiple();
		gameMoney = appPay.getGameMoney();
		// No layout is set here. Views exist only after the recharge check posts FLAG_INIT and
		// init runs, so nothing may touch them before then.
		checkCanRecharge();
	}

	/**
	 * Asks the server whether recharging is allowed and passes the answer to handler, so init runs
	 * from there. A refusal posts FLAG_CANT_RECHARGE carrying the server message, which is toasted
	 * before the screen exits with close.
	 */
	private void checkCanRecharge() {
		task = ApiSdk.get().startCheckCanRecharge(new ApiRequestListener() {

			@Override
			public void onSuccess(Object t) {
				disProgress();
				AppSimpleMsg msg = (AppSimpleMsg) t;
				if (msg.isResult()) {
					handler.sendEmptyMessage(FLAG_INIT);
				} else {
					Message message = new Message();
					message.what = FLAG_CANT_RECHARGE;
					message.obj = msg.getMsg();
					handler.sendMessage(message);
				}
			}

			@Override
			public void onError(int statusCode) {
				disProgress();
				AppConfig.requestFail("网络好像不太给力",handler);
				// finish is called here directly, straight after the failure is reported.
				finish();
			}
		});
		// The dialog is started after the request and is given the returned task. Unlike the
		// config wait, it can be cancelled.
		showProgress("", true, task);
	}

	/**
	 * Runs once the recharge check passes. It builds the views, publishes this activity in
	 * instance and starts loading config.
	 */
	private void init() {
		setContentView(Utils.getResourceIdByName(this.getPackageName(), "layout", "app_pay"));

		Log.i(TAG, "充值界面 onCreate");
		initPage();
		// fragmentManager and instance are set before initData because the config reply branches
		// in handler use both, through detailDataPay.
		fragmentManager = getSupportFragmentManager();
		instance = this;
		userTextView.setText("我的账号: " + AppConfig.getInstance().loginMap.get("user"));
		initData();

	}

	/**
	 * Both maps are reset to null so handler waits for both replies. Example: if the charge config
	 * arrives first, payType is still null, so only the ratios are stored; the pay config reply
	 * then finds chargeList set and calls detailDataPay. The task field ends up holding the pay
	 * config task, which is the one handed to the dialog.
	 */
	private void initData() {
		payType = null;
		chargeList = null;
		getChargeConfig();
		getPayConfig();
		// Cannot be cancelled. The FLAG_REQUEST_SUCCESS branch dismisses it whatever the outcome,
		// and so does FLAG_REQUEST_FAILED.
		showProgress("请稍后", false, task);
	}

	/**
	 * Routes the charge config reply to handler under FLAG_CHARGE_CONFIG.
	 */
	private void getChargeConfig() {
		task = ApiSdk.get().startChargeConfig(this, new ApiRequestListener() {
			@Override
			public void onSuccess(Object t) {
				AppConfig.requestSuccess(t, handler, AppConfig.FLAG_CHARGE_CONFIG);
			}

			@Override
			public void onError(int statusCode) {
				AppConfig.requestFail("网络好像不太给力",handler);
			}
		});
	}

	/**
	 * Routes the pay config reply to handler under FLAG_REQUEST_SUCCESS.
	 */
	private void getPayConfig() {
		task = ApiSdk.get().startPayConfig(new ApiRequestListener() {
			@Override
			public void onSuccess(Object t) {
				AppConfig.requestSuccess(t, handler, AppConfig.FLAG_REQUEST_SUCCESS);
			}

			@Override
			public void onError(int statusCode) {
				AppConfig.requestFail("网络好像不太给力",handler);
			}
		});
	}

	@SuppressWarnings("deprecation")
	private void setPayTextWidth(TextView v) {
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		ViewGroup.LayoutParams params = v.getLayoutParams();
		// Splits the screen width evenly, with at most four tabs per screen. On a 1080-pixel
		// screen, 3 tabs get 360 each and 6 tabs get 270 each, which is why arrows appear beyond
		// four. A count of zero is treated as one so the division cannot fail.
		params.width = dm.widthPixels / (payWayCount > 3 ? 4 : (payWayCount > 0 ? payWayCount : 1));
		v.setLayoutParams(params);
	}

	/**
	 * Finds views by resource name through Utils.getResourceIdByName and sends every tab, plus
	 * back and records, to onClick. It must run after setContentView.
	 */
	private void initPage() {
		alipayTv = (TextView) findViewById(Utils.getResourceIdByName(this.getPackageName(), "id", "alipay_tv"));
		bankCardTv = (TextView) findViewById(Utils.getResourceIdByName(this.getPackageName(), "id", "bankcard_tv"));
		cardTv = (TextView) findViewById(Utils.getResourceIdByName(this.getPackageName(), "id", "card_tv"));
		messageTv = (TextView) findViewById(Utils.getResourceIdByName(this.getPackageName(), "id", "message_tv"));
		wyMessageTv = (TextView) findViewById(Utils.getResourceIdByName(this.getPackageName(), "id", "wy_message_tv"));
		yeepayTv = (TextView) findViewById(Utils.getResourceIdByName(this.getPackageName(), "id", "yeepay_tv"));
		htMessageTv = (TextView) findViewById(Utils.getResourceIdByName(this.getPackageName(), "id", "ht_message_tv"));
		wechatTv = (TextView) findViewById(Utils.getResourceIdByName(this.getPackageName(), "id", "wechatpay_tv"));

		userTextView = (TextView) findViewById(Utils.getResourceIdByName(this.getPackageName(), "id", "tv_title"));

		goLeft = (ImageView) findViewById(Utils.getResourceIdByName(getPackageName(), "id", "go_left"));
		goRight = (ImageView) findViewById(Utils.getResourceIdByName(getPackageName(), "id", "go_right"));

		payHeadScroll = (MyHorizontalScrollView) findViewById(Utils.getResourceIdByName(this.getPackageName(), "id",
				"pay_head_scroll"));

		alipayTv.setOnClickListener(this);
		bankCardTv.setOnClickListener(this);
		messageTv.setOnClickListener(this);
		wyMessageTv.setOnClickListener(this);
		yeepayTv.setOnClickListener(this);
		htMessageTv.setOnClickListener(this);
		wechatTv.setOnClickListener(this);
		cardTv.setOnClickListener(this);

		backImg = (ImageView) findViewById(Utils.getResourceIdByName(getPackageName(), "id", "img_back"));
		recordsText = (TextView) findViewById(Utils.getResourceIdByName(getPackageName(), "id", "tv_right"));

		backImg.setOnClickListener(this);
		recordsText.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Every tab branch follows the same order. It ignores a tap on the current tab, clears the
		// selected state of all tabs, removes the tips fragment, hides all fragments in one
		// transaction, then shows or creates its own fragment and records it as current.
		int id = v.getId();
		if (id == bankCardTv.getId()) {
			if (currentFragment == bankCardFragment) {
				return;
			}
			resetBackground();
			delete(tipsInfoFragment);
			hideAll();
			PayByBankCard();
			currentFragment = bankCardFragment;
		} else if (id == cardTv.getId()) {
			if (currentFragment == cardFragment) {
				return;
			}
			resetBackground();
			delete(tipsInfoFragment);
			hideAll();
			PayByCard();
			currentFragment = cardFragment;
		} else if (id == messageTv.getId()) {
			if (currentFragment == messageFragment) {
				return;
			}
			resetBackground();
			delete(tipsInfoFragment);
			hideAll();
			PayByMessage();
			currentFragment = messageFragment;
		} else if (id == wyMessageTv.getId()) {
			if (currentFragment == wyMsgFragment) {
				return;
			}
			resetBackground();
			delete(tipsInfoFragment);
			hideAll();
			PayByWangYing();
			currentFragment = wyMsgFragment;
		} else if (id == alipayTv.getId()) {
			if (currentFragment == alipayFragment) {
				return;
			}
			resetBackground();
			delete(tipsInfoFragment);
			hideAll();
			PayByAlipay();
			currentFragment = alipayFragment;
		} else if (id == yeepayTv.getId()) {
			if (currentFragment == yeepayFragment) {
				return;
			}
			resetBackground();
			delete(tipsInfoFragment);
			hideAll();
			PayByYeepay();
			currentFragment = yeepayFragment;
		} else if (id == htMessageTv.getId()) {
			if (currentFragment == htMsgFragment) {
				return;
			}
			resetBackground();
			delete(tipsInfoFragment);
			hideAll();
			PayByHuiTong();
			currentFragment = htMsgFragment;
		} else if (id == wechatTv.getId()) {

			if (currentFragment == wechatPayFragment) {
				return;
			}
			resetBackground();
			delete(tipsInfoFragment);
			hideAll();
			PayByWechat();
			currentFragment = wechatPayFragment;
		} else if (id == backImg.getId()) {
			// From the tips screen the tips result is reported, otherwise close. The hardware back
			// key reports payResult instead.
			if (isCurrentTips) {
				exit(tipsInfoFragment.getResult());
			} else {
				exit(PAY_RESULT_CLOSE);
			}
		} else if (id == recordsText.getId()) {
			PayRecords();
		}

		// Hides the soft keyboard after any click, including one on a tab.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	/**
	 * my coupon
	 */
	public void MyCoupon() {
		// Opens MyCoupon with the same slide animation as the records screen.
		Intent cpIntent = new Intent();
		cpIntent.setClass(this, MyCoupon.class);
		startActivity(cpIntent);
		overridePendingTransition(Utils.getResourceIdByName(this.getPackageName(), "anim", "slide_in_right"), Utils
				.getResourceIdByName(this.getPackageName(), "anim", "slide_out_left"));
	}

	/**
	 * Opens RecordsActivity, passing on multiple and gameMoney from the AppPay extra.
	 */
	private void PayRecords() {
		Intent intent = new Intent();
		intent.setClass(this, RecordsActivity.class);
		intent.putExtra("multiple", multiple);
		intent.putExtra("gameMoney", gameMoney);
		startActivity(intent);
		overridePendingTransition(Utils.getResourceIdByName(this.getPackageName(), "anim", "slide_in_right"), Utils
				.getResourceIdByName(this.getPackageName(), "anim", "slide_out_left"));
	}

	/**
	 * Each PayBy method selects its tab and either shows its fragment or creates it once and adds
	 * it under a tag. A non-null field marks a fragment that has already been added, so it is
	 * never added twice.
	 */
	private void PayByBankCard() {
		bankCardTv.setSelected(true);
		if (bankCardFragment != null) {
			display(bankCardFragment);
		} else {
			bankCardFragment = new UnionPayFragment();
			exChange(bankCardFragment, "bankcard");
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
		if (alipayFragment != null) {
			display(alipayFragment);
		} else {
			alipayFragment = new AlipayFragment();
			exChange(alipayFragment, "alipay");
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
		if (wechatPayFragment != null) {
			display(wechatPayFragment);
		} else {
			wechatPayFragment = new WXPayFragment();
			exChange(wechatPayFragment, "wechatpay");
		}
	}

	/**
	 * Clears the selected state of all eight tabs; each PayBy method then selects one again.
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
	 * Adds the fragment to the payMain container under the given tag and shows it. Animations set
	 * after add apply to the operations that follow, here the show.
	 */
	private void exChange(Fragment fragment, String table) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.add(Utils.getResourceIdByName(this.getPackageName(), "id", "payMain"), fragment, table);
		transaction.setCustomAnimations(
				Utils.getResourceIdByName(this.getPackageName(), "anim", "slide_in_left"),
				Utils.getResourceIdByName(this.getPackageName(), "anim", "slide_out_right"));
		transaction.show(fragment);
		// Commits even after state has been saved, so a late network reply does not throw; the
		// change can be lost if the activity is later restored.
		transaction.commitAllowingStateLoss();
	}

	/**
	 * Shows a fragment that was already added, without adding it again.
	 */
	private void display(Fragment fragment) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.setCustomAnimations(
				Utils.getResourceIdByName(this.getPackageName(), "anim", "slide_in_left"),
				Utils.getResourceIdByName(this.getPackageName(), "anim", "slide_out_right"));
		transaction.show(fragment);
		transaction.commitAllowingStateLoss();
	}

	/**
	 * A null fragment is a no-op. The field keeps its reference after removal.
	 */
	private void delete(Fragment fragment) {
		if (fragment != null) {
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.remove(fragment);
			transaction.commitAllowingStateLoss();
		}
	}

	/**
	 * Hides every fragment created so far in one transaction and clears isCurrentTips.
	 */
	private void hideAll() {
		isCurrentTips = false;
		FragmentTransaction hideTrans = fragmentManager.beginTransaction();
		if (bankCardFragment != null) {
			hideTrans.hide(bankCardFragment);
		}
		if (cardFragment != null) {
			hideTrans.hide(cardFragment);
		}
		if (messageFragment != null) {
			hideTrans.hide(messageFragment);
		}
		if (alipayFragment != null) {
			hideTrans.hide(alipayFragment);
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
		if (wechatPayFragment != null) {
			hideTrans.hide(wechatPayFragment);
		}
		hideTrans.commit();
	}

	/**
	 * Builds a new CustomDialog with the MyDialog style on every call and hands it the task.
	 */
	public void showProgress(String content, boolean isCanCancel, ApiAsyncTask task) {
		dialog = new CustomDialog(this,
				Utils.getResourceIdByName(this.getPackageName(), "style", "MyDialog"), content,
				task);
		dialog.setCancelable(isCanCancel);
		dialog.show();
	}

	/**
	 * Does nothing if no dialog was ever shown.
	 */
	public void disProgress() {
		if (dialog != null)
			dialog.dismiss();
	}

	@Override
	protected void onDestroy() {
		// Besides dismissing the dialog, this sets AppSdk.isShow and shows AppSdk.icon again when
		// it exists.
		disProgress();
		super.onDestroy();
		AppSdk.isShow = true;
		if (null != AppSdk.icon) {
			AppSdk.icon.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Wraps a fragment's pay result in an AppSimpleMsg and posts FLAG_PAY_RESULT, so the toast and
	 * any exit happen in handler. result must not be null.
	 */
	public void AppPayResult(String result, String msg) {
		Message message = new Message();
		AppSimpleMsg simpleMsg = new AppSimpleMsg();
		if (result.equals(PAY_RESULT_SUCCESS)) {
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
	 * Handles FLAG_WAIT. If the screen is visible it reposts the data as FLAG_DISPLAY_TIPS;
	 * otherwise it reposts FLAG_WAIT, so the message keeps cycling until onResume sets
	 * isViewDisplay. Example: onActivityResult runs before onResume, so the first pass after a web
	 * page returns is reposted, and a later pass shows the tips.
	 */
	public void AppWait(Object object) {
		try {
			AppHandler appHandler = (AppHandler) object;
			if (AppPayActivity.instance.isViewDisplay) {
				AppPayActivity.instance.waitOnResume(AppConfig.FLAG_DISPLAY_TIPS,
						appHandler.getResult(), appHandler.getMsg(), appHandler.getIsImage());
			} else {
				AppPayActivity.instance.waitOnResume(AppConfig.FLAG_WAIT, appHandler.getResult(),
						appHandler.getMsg(), appHandler.getIsImage());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles FLAG_DISPLAY_TIPS by switching to the tips fragment with the result, message and
	 * image flag it carries.
	 */
	public void AppDisplay(Object object) {
		try {
			AppHandler appHandler = (AppHandler) object;
			turnToTips(appHandler.getResult(), appHandler.getMsg(), appHandler.getIsImage());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A successful AppMessage shows tips with success and an image; otherwise the message is only
	 * toasted and the current tab stays.
	 */
	public void YeepayWithCard(Object object) {
		try {
			AppMessage app = (AppMessage) object;
			if (app.isResult()) {
				turnToTips("success", app.getMsg(), true);
			} else {
				AppConfig.showToast(this,app.getMsg());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends the access token, bill number, amount, type, coupons and openVoucherashx as query
	 * parameters to the ShengFuTong page address and opens it in AppWebActivity.
	 */
	public void unionPay(String orderId, String amount, String type, String voucherCoupons) {
		StringBuilder sb = new StringBuilder("https://api.vendor.example/v1/Pay/ShengFuTong?");
		sb.append("access_token=").append(AppConfig.getInstance().getAccess_token());
		sb.append("&Billno=").append(orderId);
		sb.append("&amount=").append(amount);
		sb.append("&type=").append(type);
		sb.append("&systemType=android");
		sb.append("&voucherCoupons=").append(voucherCoupons);
		sb.append("&openVoucherashx=").append(AppConfig.getInstance().getOpenVoucherashx());
		// The reply returns through the REQUEST_CODE_UNIONPAY branch of onActivityResult, which
		// reads the pay_result and msg extras.
		turnToWeb(sb.toString(), REQUEST_CODE_UNIONPAY);
	}

	/**
	 * A successful AppWeb reply opens its pay URL with ACTION_YEEPAY_WAP as request code;
	 * otherwise the message is only toasted.
	 */
	public void YeepayOneKey(Object object) {
		try {
			AppWeb app = (AppWeb) object;
			if (app.isResult()) {
				turnToWeb(app.getPayUrl(), AppConfig.ACTION_YEEPAY_WAP);
			} else {
				AppConfig.showToast(this,app.getMsg());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same handling as YeepayOneKey.
	 */
	public void YeepayQuick(Object object) {
		try {
			AppWeb app = (AppWeb) object;
			if (app.isResult()) {
				turnToWeb(app.getPayUrl(), AppConfig.ACTION_YEEPAY_WAP);
			} else {
				AppConfig.showToast(this,app.getMsg());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the pay URL with ACTION_ALIPAY_WAP; onActivityResult then posts FLAG_WAIT with the
	 * text the page returns.
	 */
	public void AlipayWap(Object object) {
		try {
			AppWeb alipay = (AppWeb) object;
			if (alipay.isResult()) {
				turnToWeb(alipay.getPayUrl(), AppConfig.ACTION_ALIPAY_WAP);
			} else {
				AppConfig.showToast(this,alipay.getMsg());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void payWithUnionpay(Object object) {
		try {
			AppUnionPay union = (AppUnionPay) object;
			if (union.isResult()) {
				String mMode = "00";
				// Starts the plugin's PayActivity with the transaction number from the reply;
				// mMode is passed through as it stands.
				UPPayAssistEx.startPayByJAR(this, PayActivity.class, null, null, union.getUnionTn(), mMode);
			} else {
				AppConfig.showToast(this,union.getMsg());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the returned URL with type and request code 0, which onActivityResult leaves to its
	 * default branch; a false result does nothing.
	 */
	public void mobileCheck(Object object) {
		AppHTGetCode msg = (AppHTGetCode) object;
		if (msg.isResult()) {
			turnToWeb(msg.getUrl(), 0);
		}
	}

	/**
	 * Runs once both config replies have been parsed. It shows one tab for each channel present in
	 * payChannel and counts them, then opens the first in the order of the if chain below, alipay
	 * first. Last, it turns on the border arrows when there are more than four tabs and sizes
	 * every tab from the final count.
	 */
	public void detailDataPay() {
		boolean isAlipay = false;
		boolean isUnionPay = false;
		boolean isWPay = false;
		boolean isYeepay = false;
		boolean isGaoyang = false;
		boolean isLiantong = false;
		boolean isWangying = false;
		boolean isHuitong = false;
		if (payChannel.get("alipay") != null) {
			isAlipay = true;
			alipayTv.setVisibility(View.VISIBLE);
			payWayCount++;
		}
		if (payChannel.get("shengpay") != null) {
			isUnionPay = true;
			bankCardTv.setVisibility(View.VISIBLE);
			payWayCount++;
		}
		// The weixin tab also needs the app's WX_PAY_STATE meta-data to be anything other than
		// off, in any case.
		if (!Utils.getMetaDataString(this.getApplicationContext(), "WX_PAY_STATE").equalsIgnoreCase("off")
				&& payChannel.get("weixin") != null) {
			isWPay = true;
			wechatTv.setVisibility(View.VISIBLE);
			payWayCount++;
		}

		// yeepay needs both the channel and a yeepayOnekey entry in cardValue.
		if (payChannel.get("yeepay") != null && cardValue.get("yeepayOnekey") != null) {
			isYeepay = true;
			yeepayTv.setVisibility(View.VISIBLE);
			payWayCount++;
		}

		if (payChannel.get(PAYCHANEL_GAOYANG) != null) {
			isGaoyang = true;
			cardTv.setVisibility(View.VISIBLE);
			payWayCount++;
		}

		if (payChannel.get(PAYCHANEL_WANGYING) != null) {
			isWangying = true;
			wyMessageTv.setVisibility(View.VISIBLE);
			payWayCount++;
		}

		// currentFragment is assigned after each PayBy call because that call is what creates the
		// fragment the field should point to.
		if (isAlipay) {
			PayByAlipay();
			currentFragment = alipayFragment;
		} else if (isUnionPay) {
			PayByBankCard();
			currentFragment = bankCardFragment;
		} else if (isWPay) {
			PayByWechat();
			currentFragment = wechatPayFragment;
		} else if (isYeepay) {
			PayByYeepay();
			currentFragment = yeepayFragment;
		} else if (isGaoyang) {
			PayByCard();
			currentFragment = cardFragment;
		} else if (isLiantong) {
			PayByMessage();
			currentFragment = messageFragment;
		} else if (isWangying) {
			PayByWangYing();
			currentFragment = wyMsgFragment;
		} else if (isHuitong) {
			PayByHuiTong();
			currentFragment = htMsgFragment;
		}

		// With more than four tabs the row scrolls. The go_left arrow starts at once; onTop shows
		// go_left and hides go_right, and onBottom does the reverse.
		if (payWayCount > 4) {

			showArrowAnim("go_left");

			payHeadScroll.SetOnBorderListener(new MyHorizontalScrollView.OnBorderListener() {

				@Override
				public void onTop() {
					showArrowAnim("go_left");
					hideArrow(goRightSet, goRight);
				}

				@Override
				public void onBottom() {
					showArrowAnim("go_right");
					hideArrow(goLeftSet, goLeft);
				}
			});
		}
		// All eight tabs are sized, hidden ones too, because every tab gets the width derived from
		// payWayCount.
		setPayTextWidth(alipayTv);
		setPayTextWidth(bankCardTv);
		setPayTextWidth(cardTv);
		setPayTextWidth(messageTv);
		setPayTextWidth(wyMessageTv);
		setPayTextWidth(yeepayTv);
		setPayTextWidth(htMessageTv);
		setPayTextWidth(wechatTv);
	}

	private void hideArrow(AnimationSet set, ImageView iv) {
		// Skipped when the arrow is already gone, so the set is not cancelled twice.
		if (iv.getVisibility() != View.GONE) {
			iv.clearAnimation();
			iv.setVisibility(View.GONE);
			set.cancel();
		}
	}

	/**
	 * Starts a looping hint on one arrow. It slides 120 pixels every 1300 ms after a 200 ms
	 * offset, from 60 to -60 for go_left and the reverse otherwise, while fading from opaque to
	 * clear over 800 ms after a 700 ms offset. Any dir other than go_left means go_right.
	 */
	private void showArrowAnim(String dir) {
		float from = 60f;
		float to = -60f;
		ImageView iv;
		AnimationSet set;
		if (dir.equalsIgnoreCase("go_left")) {
			from = 60f;
			to = -60f;
			// Returns early when that arrow is already visible, so repeated border callbacks do
			// not restart the animation.
			if (goLeft.getVisibility() == View.VISIBLE)
				return;
			iv = goLeft;
			// A new set is built each time and replaces the field that hideArrow later cancels.
			goLeftSet = new AnimationSet(true);
			set = goLeftSet;
		} else {
			from = -60f;
			to = 60f;
			if (goRight.getVisibility() == View.VISIBLE)
				return;
			iv = goRight;
			goRightSet = new AnimationSet(true);
			set = goRightSet;
		}
		set.reset();
		AlphaAnimation alphaAnimA1 = new AlphaAnimation(1.0f, 0.0f);
		TranslateAnimation translateAnimA1 = new TranslateAnimation(from, to, 0, 0);
		translateAnimA1.setStartOffset(200);
		translateAnimA1.setDuration(1300);
		translateAnimA1.setFillBefore(true);
		translateAnimA1.setRepeatCount(Animation.INFINITE);
		translateAnimA1.setRepeatMode(Animation.RESTART);

		// 透明度
		alphaAnimA1.setStartOffset(700);
		alphaAnimA1.setDuration(800);
		alphaAnimA1.setFillBefore(true);
		alphaAnimA1.setRepeatCount(Animation.INFINITE);
		alphaAnimA1.setRepeatMode(Animation.RESTART);

		set.addAnimation(translateAnimA1);
		set.addAnimation(alphaAnimA1);
		iv.setVisibility(View.VISIBLE);
		iv.startAnimation(set);
	}

	/**
	 * Created with the default constructor while the activity is being built, so it runs on the
	 * main thread. Network callbacks, fragments and activity results post here, and the two config
	 * branches complete the arrival check described in initData.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case AppConfig.FLAG_DISPLAY_TIPS:
				AppPayActivity.instance.AppDisplay(msg.obj);
				break;
			case AppConfig.FLAG_WAIT:
				AppPayActivity.instance.AppWait(msg.obj);
				break;
			// A failed charge config is toasted and leaves chargeList null, so detailDataPay is
			// never reached through either branch.
			case AppConfig.FLAG_CHARGE_CONFIG: {
				AppChargeConfig chargeConfig = (AppChargeConfig) msg.obj;
				if (chargeConfig.isResult()) {
					AppPayActivity.instance.handleChargeData(msg.obj);
					if (AppPayActivity.instance.payType != null) {
						AppPayActivity.instance.detailDataPay();
					}
				} else {
					AppConfig.showToast(instance, chargeConfig.getMsg());
				}
				break;
			}
			case AppConfig.FLAG_REQUEST_SUCCESS: {
				AppPayConfig payConfig = (AppPayConfig) msg.obj;
				if (payConfig.isResult()) {
					AppPayActivity.instance.handleData(payConfig.getAppPayDatas());
					if (AppPayActivity.instance.chargeList != null) {
						AppPayActivity.instance.detailDataPay();
					}
				} else {
					AppConfig.showToast(instance, payConfig.getMsg());
				}
				// Dismissed on the pay config reply whatever its result, even if the charge config
				// reply has not arrived yet.
				disProgress();
				break;
			}
			case AppConfig.FLAG_PAY_RESULT: {
				AppSimpleMsg simpleMsg = (AppSimpleMsg) msg.obj;
				// Success toasts and exits with success. Any other result toasts the message and
				// keeps the screen, leaving payResult as close for a later back press.
				payResult = simpleMsg.isResult() ? PAY_RESULT_SUCCESS : PAY_RESULT_CLOSE;
				if (simpleMsg.isResult()) {
					AppConfig.showMyToast(instance, "支付成功", Toast.LENGTH_SHORT);
					exit(payResult);
				}else{
					AppConfig.showMyToast(instance, simpleMsg.getMsg(), Toast.LENGTH_SHORT);
				}
				break;
			}
			// Posted only by checkCanRecharge, once the server allows recharging.
			case FLAG_INIT:
				init();
				break;
			case FLAG_CANT_RECHARGE:
				// Shows the server's refusal text and closes the screen with close.
				AppConfig.showMyToast(AppPayActivity.this, (String) msg.obj);
				exit(PAY_RESULT_CLOSE);
				break;
			case AppConfig.FLAG_REQUEST_FAILED:
				// A FLAG_REQUEST_FAILED message carries a text that is toasted before the whole
				// screen exits with close.
				AppConfig.showToast(instance, (String) msg.obj);
				payResult = PAY_RESULT_CLOSE;
				disProgress();
				exit(payResult);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Rebuilds chargeList from the charge config. A ratio is the part of expression1 after its
	 * first '*' parsed as a double, or 1 without one: "x*0.5" gives 0.5 and "x" gives 1, while a
	 * '*' with nothing parseable after it throws NumberFormatException. A null list leaves
	 * chargeList empty but non-null, which still counts as arrived.
	 */
	private void handleChargeData(Object obj) {
		chargeList = new HashMap<String, Double>();
		AppChargeConfig chargesConfig = (AppChargeConfig) obj;
		List<AppChargeData> list = chargesConfig.getDataList();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				String expression1 = list.get(i).getExpression1();
				double ratio = 1;
				if (expression1.contains("*")) {
					ratio = Double.parseDouble(expression1.substring(expression1.indexOf('*') + 1));
				}
				// The flat code picks the channel key; codes that match none of the branches are
				// skipped.
				String payFlatCode = list.get(i).getPayFlatCode();
				if (payFlatCode.equals(PAYFLATCODE_UNICOM)) {
					chargeList.put(PAYCHANEL_UNICOM, ratio);
					payFlatCode2Channel.put(payFlatCode, PAYCHANEL_UNICOM);

				} else if (payFlatCode.equals(PAYFLATCODE_ALIPAY)) {

					chargeList.put(PAYCHANEL_ALIPAY, ratio);
					payFlatCode2Channel.put(payFlatCode, PAYCHANEL_ALIPAY);

				} else if (payFlatCode.equals(PAYFLATCODE_EPAY)) {

					chargeList.put(PAYCHANEL_EPAY, ratio);
					payFlatCode2Channel.put(payFlatCode, PAYCHANEL_EPAY);

				} else if (payFlatCode.equals(PAYFLATCODE_GAOYANG)) {

					chargeList.put(PAYCHANEL_GAOYANG, ratio);
					payFlatCode2Channel.put(payFlatCode, PAYCHANEL_GAOYANG);

				} else if (payFlatCode.equals(PAYFLATCODE_UNIONPAY)) {

					chargeList.put(PAYCHANEL_UNIONPAY, ratio);
					payFlatCode2Channel.put(payFlatCode, PAYCHANEL_UNIONPAY);

				} else if (payFlatCode.equals(PAYFLATCODE_WANGYING)) {

					chargeList.put(PAYCHANEL_WANGYING, ratio);
					payFlatCode2Channel.put(payFlatCode, PAYCHANEL_WANGYING);

				} else if (payFlatCode.equals(PAYFLATCODE_YEEPAY)) {

					chargeList.put(PAYCHANEL_YEEPAY, ratio);
					payFlatCode2Channel.put(payFlatCode, PAYCHANEL_YEEPAY);
				} else if (payFlatCode.equals(PAYFLATCODE_HUITONG)) {

					chargeList.put(PAYCHANEL_HUITONG, ratio);
					payFlatCode2Channel.put(payFlatCode, PAYCHANEL_HUITONG);

				} else if (payFlatCode.equals(PAYFLATCODE_WECHATPAY)) {

					chargeList.put(PAYCHANEL_WECHAT, ratio);
					payFlatCode2Channel.put(payFlatCode, PAYCHANEL_WECHAT);

				}
			}
		}
	}

	private void handleData(List<AppPayData> list) {
		// payType is built anew each time, but payChannel, cardValue and payClassName keep adding
		// entries. When two entries share a key, the later one wins. The list must not be null.
		payType = new HashMap<String, String>();
		for (int i = 0; i < list.size(); i++) {
			payClassName.put(list.get(i).getClientFlag(), list.get(i).getClassName());
			// This chain compares pay class exactly for LianTong, yd, dx and lt and ignores case
			// for the rest, storing each under the key written here.
			if (list.get(i).getPayClass().equals(PAYCLASS_UNICOM)) {

				payType.put("LianTong", list.get(i).getClientFlag());
				cardValue.put("LianTong", list.get(i).getMoneyList());

			} else if (list.get(i).getPayClass().equals("yd")) {

				payType.put("yd", list.get(i).getClientFlag());
				cardValue.put("yd", list.get(i).getMoneyList());

			} else if (list.get(i).getPayClass().equals("dx")) {

				payType.put("dx", list.get(i).getClientFlag());
				cardValue.put("dx", list.get(i).getMoneyList());

			} else if (list.get(i).getPayClass().equals("lt")) {

				payType.put("lt", list.get(i).getClientFlag());
				cardValue.put("lt", list.get(i).getMoneyList());

			} else if (list.get(i).getPayClass().equalsIgnoreCase("WangYing_yd")) {

				payType.put("WangYing_yd", list.get(i).getClientFlag());
				cardValue.put("WangYing_yd", list.get(i).getMoneyList());

			} else if (list.get(i).getPayClass().equalsIgnoreCase("WangYing_dx")) {

				payType.put("WangYing_dx", list.get(i).getClientFlag());
				cardValue.put("WangYing_dx", list.get(i).getMoneyList());

			} else if (list.get(i).getPayClass().equalsIgnoreCase("WangYing_lt")) {

				payType.put("WangYing_lt", list.get(i).getClientFlag());
				cardValue.put("WangYing_lt", list.get(i).getMoneyList());

			} else if (list.get(i).getPayClass().equalsIgnoreCase("Huitongyd")) {

				payType.put("Huitongyd", list.get(i).getClientFlag());
				cardValue.put("Huitongyd", list.get(i).getMoneyList());

			} else if (list.get(i).getPayClass().equalsIgnoreCase("Huitongdx")) {

				payType.put("Huitongdx", list.get(i).getClientFlag());
				cardValue.put("Huitongdx", list.get(i).getMoneyList());

			} else if (list.get(i).getPayClass().equalsIgnoreCase("Huitonglt")) {

				payType.put("Huitonglt", list.get(i).getClientFlag());
				cardValue.put("Huitonglt", list.get(i).getMoneyList());

			}

			// These checks read the pay type, not the pay class, and are separate ifs, so one
			// entry can fill several maps.
			if (PAYCHANEL_UNICOM.equalsIgnoreCase(list.get(i).getPayType())) {
				payChannel.put("unicom", list.get(i).getMoneyList());
			}

			if (PAYCHANEL_UNIONPAY.equalsIgnoreCase(list.get(i).getPayType())) {
				payChannel.put("shengpay", list.get(i).getMoneyList());
			}

			if (PAYCHANEL_GAOYANG.equalsIgnoreCase(list.get(i).getPayType())) {
				payChannel.put("gaoyang", list.get(i).getMoneyList());
			}

			if ("epay".equalsIgnoreCase(list.get(i).getPayType())) {
				payChannel.put("epay", list.get(i).getMoneyList());
			}

			if ("alipay".equalsIgnoreCase(list.get(i).getPayType())) {
				payChannel.put("alipay", list.get(i).getMoneyList());
			}

			if ("yeepay".equalsIgnoreCase(list.get(i).getPayType())) {
				payChannel.put("yeepay", list.get(i).getMoneyList());
			}

			if ("WangYing".equalsIgnoreCase(list.get(i).getPayType())) {
				payChannel.put("WangYing", list.get(i).getMoneyList());
			}

			if ("HuiTong".equalsIgnoreCase(list.get(i).getPayType())) {
				payChannel.put("HuiTong", list.get(i).getMoneyList());
			}

			if ("weixin".equalsIgnoreCase(list.get(i).getPayType())) {
				payChannel.put("weixin", list.get(i).getMoneyList());
			}

			// These pay class keys are stored with the casing written here, whatever casing the
			// server sent.
			if ("shengpay".equalsIgnoreCase(list.get(i).getPayClass())) {
				cardValue.put("shengpay", list.get(i).getMoneyList());
				payType.put("shengpay", list.get(i).getClientFlag());
			}

			if ("AlipayQuick".equalsIgnoreCase(list.get(i).getPayClass())) {
				cardValue.put("AlipayQuick", list.get(i).getMoneyList());
				payType.put("AlipayQuick", list.get(i).getClientFlag());
			}

			if ("alipayquickwap".equalsIgnoreCase(list.get(i).getPayClass())) {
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

			if ("epayyd".equalsIgnoreCase(list.get(i).getPayClass())) {
				cardValue.put("epayyd", list.get(i).getMoneyList());
				payType.put("epayyd", list.get(i).getClientFlag());
			}

			if ("epaydx".equalsIgnoreCase(list.get(i).getPayClass())) {
				cardValue.put("epaydx", list.get(i).getMoneyList());
				payType.put("epaydx", list.get(i).getClientFlag());
			}

			if ("epaylt".equalsIgnoreCase(list.get(i).getPayClass())) {
				cardValue.put("epaylt", list.get(i).getMoneyList());
				payType.put("epaylt", list.get(i).getClientFlag());
			}

			if ("weixin".equalsIgnoreCase(list.get(i).getPayClass())) {
				cardValue.put("weixin", list.get(i).getMoneyList());
				payType.put("weixin", list.get(i).getClientFlag());
			}

		}
	}

	/**
	 * callBack runs before finish so the caller gets the result. The slide animation is the
	 * reverse of the one used to open other screens.
	 */
	public void exit(String result) {
		callBack(result);
		finish();
		overridePendingTransition(Utils.getResourceIdByName(this.getPackageName(), "anim", "slide_in_left"), Utils
				.getResourceIdByName(this.getPackageName(), "anim", "slide_out_right"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result with no data Intent is ignored entirely.
		if (data != null) {
			switch (requestCode) {
			case REQUEST_CODE_WXPAY:
				// respCode must be present. "00" exits with success; "02" and every other code
				// toast and report close through callBack but keep the screen open.
				String respCode = data.getExtras().getString("respCode");
				String respMsg = data.getExtras().getString("respMsg");
				System.out.println("respCode=" + respCode);
				System.out.println("respMsg=" + respMsg);
				if (respCode.equals("00")) {
					AppConfig.showMyToast(this, "支付成功！");
					exit(PAY_RESULT_SUCCESS);
				} else if (respCode.equals("02")) {
					AppConfig.showMyToast(this, "取消支付");
					callBack(PAY_RESULT_CLOSE);
				} else {
					AppConfig.showMyToast(this, "支付失败(" + respMsg + ")");
					callBack(PAY_RESULT_CLOSE);
				}
				break;
			case REQUEST_CODE_UNIONPAY:
				// pay_result selects the message; a value other than success, fail or cancel shows
				// nothing. In every case the bank card fragment is then reset and the shared
				// AppOrder released, after exit on success.
				String result = data.getExtras().getString("pay_result");
				String errMsg = data.getExtras().getString("msg");
				String msg = null;
				if (result != null && result.equalsIgnoreCase(PAY_RESULT_SUCCESS)) {
					msg = "支付成功！";
					AppConfig.showMyToast(this, msg);
					exit(PAY_RESULT_SUCCESS);
				} else if ("fail".equalsIgnoreCase(result)) {
					msg = "支付失败(" + errMsg + ")";
					AppConfig.showMyToast(this, msg);
					payResult = PAY_RESULT_CLOSE;
				} else if ("cancel".equalsIgnoreCase(result)) {
					msg = "取消支付";
					AppConfig.showMyToast(this, msg);
					payResult = PAY_RESULT_CLOSE;
				}
				bankCardFragment.resetView();
				AppOrder.getInstance().release();
				break;
			case AppConfig.ACTION_ALIPAY_WAP:
				// Posts FLAG_WAIT with success and the page's result text; AppWait holds it until
				// the screen is visible, and the tips fragment then shows it.
				waitOnResume(AppConfig.FLAG_WAIT, "success", data.getStringExtra("result"), false);
				break;
			case AppConfig.ACTION_YEEPAY_WAP:
				waitOnResume(AppConfig.FLAG_WAIT, "success", data.getStringExtra("result"), false);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * typeId is both the type extra and the request code, so a reply is handled only if
	 * onActivityResult has a case for it.
	 */
	private void turnToWeb(String url, int typeId) {
		Intent intent = new Intent();
		intent.putExtra("url", url);
		intent.putExtra("type", typeId);
		intent.setClass(this, AppWebActivity.class);
		startActivityForResult(intent, typeId);
		overridePendingTransition(Utils.getResourceIdByName(this.getPackageName(), "anim", "slide_in_right"), Utils
				.getResourceIdByName(this.getPackageName(), "anim", "slide_out_left"));
	}

	/**
	 * Hides the others, then adds a new TipsInfoFragment with result, tips and isImage arguments;
	 * the field now points at the new fragment.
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
		// Set after hideAll, because hideAll clears it.
		isCurrentTips = true;
	}

	/**
	 * Hides the others and adds a new HuitongCheckFramgent with amount, payType and provider
	 * arguments. It changes neither currentFragment nor isCurrentTips.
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

	@Override
	protected void onResume() {
		// Set before super so the next pass of AppWait sees the screen as visible.
		isViewDisplay = true;
		super.onResume();
	}

	@Override
	protected void onStop() {
		isViewDisplay = false;
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back exits with the tips result while tips show, otherwise with payResult. super still
		// runs after exit has called finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isCurrentTips) {
				exit(tipsInfoFragment.getResult());
			} else {
				exit(payResult);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Packs result, text and image flag into an AppHandler and posts it under flag, for AppWait or
	 * AppDisplay to unpack.
	 */
	public void waitOnResume(int flag, String result, String text, Boolean isImage) {
		AppHandler appHandler = new AppHandler();
		appHandler.setResult(result);
		appHandler.setIsImage(isImage);
		appHandler.setMsg(text);
		Message msg = handler.obtainMessage();
		msg.what = flag;
		msg.obj = appHandler;
		handler.sendMessage(msg);
	}

	/**
	 * Builds the result Intent from the shared AppOrder when one exists, otherwise from the AppPay
	 * extra. count is sent as a string. It only sets the result, and finishing is left to the
	 * caller.
	 */
	public void callBack(String result) {
		Intent intent = new Intent();
		AppOrder payInfo = AppOrder.getInstance();
		if (payInfo != null) {
			intent.putExtra("result", result);
			intent.putExtra("tag", payInfo.getTag());
			intent.putExtra("count", payInfo.getCount() + "");
			intent.putExtra("type", payInfo.getType());
			intent.putExtra("orderid", payInfo.getClientOrderId());
			intent.putExtra("amount", payInfo.getAmount());
		} else {
			intent.putExtra("result", PAY_RESULT_CLOSE);
			intent.putExtra("result", result);
			intent.putExtra("tag", appPay.getTag());
			intent.putExtra("count", appPay.getCount() + "");
			intent.putExtra("type", appPay.getType());
			intent.putExtra("orderid", appPay.getBillNo());
			intent.putExtra("amount", appPay.getAmount());
		}
		setResult(AppSdk.PAY_RESULT_CODE, intent);
	}

	/**
	 * Stores a result reported from outside this screen. Only success exits at once; any other
	 * value waits for the next back press.
	 */
	public void outsideCallback(String result) {
		payResult = result;
		if (result.equals(PAY_RESULT_SUCCESS)) {
			exit(result);
		}
	}

	/**
	 * Shows a DialogPayConfirm with the given text and close listener on any context, without
	 * needing an instance.
	 */
	public static void showConfirmDialog(Context context, String dialogContent,
			DialogPayConfirm.OnCloseListener listener) {
		new DialogPayConfirm(context, listener).setContent(dialogContent).show();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Stores the new Intent so later getIntent calls return it. onCreate does not run again,
		// so appPay is not read again.
		super.onNewIntent(intent);
		this.setIntent(intent);
	}
}
