/*
 * Drives a recharge page for one payment channel. It loads that channel's amount list and rate
 * from the pay activity's maps and preselects the best coupon through a silent query. Typed
 * amounts update the displayed game currency and the coupon choice. The pay button validates the
 * amount, creates an order and asks for confirmation; on confirm the activity's unionPay is
 * called. Results come back through the handler, which releases the order and resets the view, or
 * stores the coupon list.
 */
package com.zaltaro.pay.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltaro.activity.AppPayActivity;
import com.zaltaro.bean.AppCouponItem;
import com.zaltaro.bean.AppCoupons;
import com.zaltaro.bean.AppOrder;
import com.zaltaro.common.AppConfig;
import com.zaltaro.common.Utils;
import com.zaltaro.customui.DialogPayConfirm;
import com.zaltaro.http.ApiAsyncTask;

public class UnionPayFragment extends PayFragment implements View.OnClickListener {
	public static final String PAYCLASS_UNIONPAY = "shengpay";
	private Button btnPayNow;
	private ApiAsyncTask unionTask;
	private AppOrder order = null;

	/* 线程间消息处理 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case AppConfig.FLAG_REQUEST_FAILED:
				// Releases the order created in onClick before resetting the view and showing the
				// error text carried in msg.obj.
				order.release();
				resetView();
				AppConfig.showToast(getActivity(), (String) msg.obj); // 显示错误提示
				break;
			case AppConfig.FLAG_UNIONPAY:
				resetView();
				order.release();
				break;
			
			// Re-enables the coupon selector that onClick disabled, then shows the picker; the
			// silent case below only preselects.
			case AppConfig.FLAG_QUERY_CONPOUS:
				selectCoupon.setClickable(true);
				AppCoupons couponsData = (AppCoupons) msg.obj;
				couponList = couponsData.getList();
				selectBestConpou(currentAmount);
				showSelectConpous(currentAmount);
				break;
			case AppConfig.FLAG_QUERY_CONPOUS_SILENT:
				selectCoupon.setClickable(true);
				AppCoupons couponsData1 = (AppCoupons) msg.obj;
				couponList = couponsData1.getList();
				selectBestConpou(currentAmount); // 选择当前账号可用优惠券中最优惠的一个并显示
				break;
			default:
				break;
			}
		}
	};
	
	
	/**
	 * fragment的初始化显示选择页
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = getActivity();
		View view = inflater.inflate(Utils.getResourceIdByName(activity
				.getPackageName(), "layout", "app_aby_main"), null);
		
		initPage(view);
		initData();
		initView(tvSelectAmount, displayAmount, tvGameMoney, inputText);
		// Quiet query, so a best coupon can be preselected without opening the picker.
		queryConpousSilent(handler);// 静默查询优惠券列表
	
		// 设置点击输入框后隐藏错误提示气泡
		inputText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				inputText.setError(null);
				return false;
			}
		});
		
		inputText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				tvSelectAmount.setText("选择金额");
				// Empty or "0" input clears the amount and shows 0. It also puts in a fresh
				// AppCouponItem rather than null, because startHttp reads currentCoupon.getCode().
				if (s == null || s.toString().equals("0")
						|| s.toString().equals("")) {
					currentAmount = "";
					displayAmount.setText("0");
					tvGameMoney.setText(gameMoney);
					selectCoupon.setText("不使用优惠券");
					currentCoupon = null;
					currentCoupon = new AppCouponItem();
					tvExtMoney.setVisibility(View.GONE);
					tvConpouTips.setVisibility(View.GONE);
				} else {
					currentAmount = s.toString();
					// Over-limit input shows an error and is trimmed only when longer than 8
					// characters. Setting the text runs this watcher again: "123456789" becomes
					// "12345678", which is still over the limit but not trimmed further, so input
					// stops at 8 digits.
					if (isOverMax(currentAmount)) { // 大于单笔充值金额的限制
						AppConfig.Error(getActivity(), inputText, "单笔充值不得超过5000元");
						if (s.length() > 8) {
							inputText.setText(s.subSequence(0, s.length() - 1));
							inputText.setSelection(inputText.getText()
									.length());
						}
					} else { // 单笔充值金额在可支付范围内
						selectBestConpou(currentAmount); // 选择最优惠优惠券
						// The displayed amount is yuan times multiple times rate, cut to a long;
						// with multiple 10 and rate 1, "50" shows 500.
						showAmount(displayAmount, (long) (Long
								.parseLong(currentAmount)
								* multiple * rate));
						tvGameMoney.setText(gameMoney);
						selectBestConpou(currentAmount); // 选择最优惠优惠券
					}
				}
			}
		});
		
		return view;
	}
	
	/**
	 * Passes the order id, amount, channel type and current coupon code to the activity, which
	 * performs the payment request.
	 */
	private void startHttp(String orderid, String amount) {
		AppPayActivity.instance.unionPay(orderid,  amount, type, currentCoupon.getCode());
		
	}

	/**
	 * 获取渠道支付金额和渠道汇率
	 */
	private void initData() {
		// Only when the activity's channel map is non-empty; otherwise dataList and rate keep
		// their previous values.
		if(AppPayActivity.instance.cardValue.size()!=0){
			dataList = AppPayActivity.instance.cardValue.get(PAYCLASS_UNIONPAY); // 获取渠道额度列表
			rate = AppPayActivity.instance.chargeList.get(PAYCLASS_UNIONPAY);
		}
	}
	
	/**
	 * 界面组件初始化
	 * @param v
	 */
	private void initPage(View v) {
		// Every view is found by resource name inside the activity's package. The four clickable
		// views all route to onClick.
		tvSelectAmount = (TextView) v.findViewById(Utils.getResourceIdByName(
				activity.getPackageName(), "id", "tv_select_money"));
		selectCoupon = (TextView) v.findViewById(Utils.getResourceIdByName(
				activity.getPackageName(), "id", "tv_coupon_select"));
		displayAmount = (TextView) v.findViewById(Utils.getResourceIdByName(
				activity.getPackageName(), "id", "displayAmount"));
		tvGameMoney = (TextView) v.findViewById(Utils.getResourceIdByName(
				activity.getPackageName(), "id", "tv_game_money"));
		tvExtMoney = (TextView) v.findViewById(Utils.getResourceIdByName(
				activity.getPackageName(), "id", "tv_ext_money"));
		inputText = (EditText) v.findViewById(Utils.getResourceIdByName(
				activity.getPackageName(), "id", "edt_intput_mount"));
		btnPayNow = (Button) v.findViewById(Utils.getResourceIdByName(
				activity.getPackageName(), "id", "pay_now"));
		btnCoupon = (Button) v.findViewById(Utils.getResourceIdByName(
				activity.getPackageName(), "id", "btn_coupon"));
		tvConpouTips = (TextView) v.findViewById(Utils.getResourceIdByName(
				activity.getPackageName(), "id", "tv_conpous_tips"));
		
		tvSelectAmount.setOnClickListener(this);
		selectCoupon.setOnClickListener(this);
		btnPayNow.setOnClickListener(this);
		btnCoupon.setOnClickListener(this);
		tvConpouTips.setVisibility(View.GONE);
		tvExtMoney.setVisibility(View.GONE);
	}
	
	/**
	 * 重置界面显示
	 */
	public void resetView() {
		btnPayNow.setClickable(true);
		selectCoupon.setText(Utils.getResourceIdByName(activity
				.getPackageName(), "string", "str_select_default"));
		selectCoupon.setClickable(true);
		initView(tvSelectAmount, displayAmount, tvGameMoney, inputText);
		currentCoupon = new AppCouponItem();
		tvExtMoney.setVisibility(View.GONE);
	}
	
	/**
	 * 界面点击事件处理
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == tvSelectAmount.getId()) {
			showSelect();
		} else if (v.getId() == selectCoupon.getId()) {
			// Disabled until the handler receives the query result, so repeated taps don't start
			// parallel queries.
			selectCoupon.setClickable(false);
			queryConpous(handler);
		} else if (v.getId() == btnCoupon.getId()) {
			((AppPayActivity)activity).MyCoupon();
		} else if (v.getId() == btnPayNow.getId()) {
			// 输入框有内容时使用输入框的金额
			if (!inputText.getText().toString().equals(""))
				currentAmount = inputText.getText().toString();
			// Checks run in order: empty, zero, over MAX_PAY_PER_TIME, unusable coupon; an order
			// is created only when all pass. Typed text overrides a picked amount.
			if (currentAmount.equals("")) {
				AppConfig.showToast(getActivity(), "请选择金额");
			} else if (Long.parseLong(currentAmount) == 0) {
				AppConfig.showToast(getActivity(), "请选择金额");
			} else if (Long.parseLong(currentAmount) > AppPayActivity.MAX_PAY_PER_TIME) {
				AppConfig.Error(getActivity(), inputText, "单笔充值不得超过5000元");
			} else if (cantUseConpou(currentAmount)) { // 判断优惠券是否可用于当前充值
				AppConfig.Error(activity, inputText, (String)Utils.getResourceByName(activity, "string",
						"cant_use_conpou"));
			} else {
				// 生成订单
				AppOrder tmpOrder = AppOrder.create(Utils
						.getRandomStr(26), currentAmount, type, (long) (Long
						.parseLong(currentAmount) * multiple), appPay.getTag());
				// A null from AppOrder.create is reported as recharging too often.
				if (tmpOrder == null) {
					AppConfig.showMyToast(getActivity(), "充值过于频繁", Toast.LENGTH_SHORT);
				} else {
					// Kept in a field so the handler and the dialog callbacks can release it
					// later.
					order = tmpOrder;
					// Blocks a second order until the dialog is cancelled or the handler resets
					// the view.
					btnPayNow.setClickable(false);
					AppPayActivity.showConfirmDialog(
							getActivity(),
							"您正在向账号"
									+ AppConfig.getInstance().loginMap
											.get("user") + "充值"
									+ displayAmount.getText().toString() + gameMoney
									+ "，支付金额为" + currentAmount + "元，确认付款？",
							new DialogPayConfirm.OnCloseListener() {
								// Confirmation sends the stored order's client id and amount.
								public void onConfirm() {
									startHttp(order.getClientOrderId(),
											order.getAmount()); // 请求下单
								}

								// Cancelling re-enables paying and frees the order.
								public void onCancel() {
									btnPayNow.setClickable(true);
									order.release();
								}
							});
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		// Dismissed here so the dialog does not outlive the fragment's window.
		if (payDialog != null)
			payDialog.dismiss();
		super.onDestroy();
	}

}
