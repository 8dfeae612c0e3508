/*
 * Runs the WeChat top-up tab on the state PayFragment shares: the amount list, rate, multiple, the
 * current amount and coupon, and the amount and coupon views. onCreateView loads the channel's
 * list and rate from AppPayActivity.instance, fills the views and asks silently for coupons. Each
 * edit of the amount field redraws the paid amount and picks the best coupon. The pay button
 * checks the amount, then hands confirmOrder a runnable that calls startHttp. The answer reaches
 * the handler as what 29 or as a failure; either way the order is released and the view reset.
 */
package com.zaltaro.pay.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltaro.activity.AppPayActivity;
import com.zaltaro.bean.AppCouponItem;
import com.zaltaro.bean.AppCoupons;
import com.zaltaro.bean.AppOrder;
import com.zaltaro.bean.AppWechatPay;
import com.zaltaro.common.AppConfig;
import com.zaltaro.common.Utils;
import com.zaltaro.http.ApiAsyncTask;
import com.zaltaro.http.ApiSdk;

/**
 * WeChat tab: amount, the best coupon (changeable), the confirm dialog, then v1/Pay/XQT. No
 * WeChat pay client comes with this build, so a placed order stays unpaid; the screen says so
 * through AppPayActivity.AppPayResult and the caller gets "close".
 */
public class WXPayFragment extends PayFragment implements View.OnClickListener {

	private Button btnPayNow;
	private AppOrder order = null;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case AppConfig.FLAG_REQUEST_FAILED:
				// A failed coupon query arrives here too, before any order exists.
				if (order != null) {
					order.release();
				}
				resetView();
				AppConfig.showToast(getActivity(), (String) msg.obj);
				break;
			// 29 is the code startHttp gives payAnswer; obj is the AppWechatPay answer.
			case 29:
				order.release();
				resetView();
				AppWechatPay pay = (AppWechatPay) msg.obj;
				AppPayActivity.instance.AppPayResult(AppPayActivity.PAY_RESULT_CLOSE,
						pay.isResult() ? "订单" + pay.getOrderId() + "未完成支付" : pay.getMsg());
				break;
			// Both coupon answers re-enable the selector and store the list with the best coupon
			// for the current amount; only the query the user asked for opens the picker.
			case AppConfig.FLAG_QUERY_CONPOUS:
			case AppConfig.FLAG_QUERY_CONPOUS_SILENT:
				selectCoupon.setClickable(true);
				couponList = ((AppCoupons) msg.obj).getList();
				selectBestConpou(currentAmount);
				if (msg.what == AppConfig.FLAG_QUERY_CONPOUS) {
					showSelectConpous(currentAmount);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = getActivity();
		View view = inflater.inflate(Utils.getResourceIdByName(activity.getPackageName(), "layout",
				"app_aby_main"), null);
		initPage(view);
		// The channel's amount list replaces dataList only when AppPayActivity has one; otherwise
		// dataList keeps its earlier value.
		if (AppPayActivity.instance.cardValue.get(AppPayActivity.PAYCHANEL_WECHAT) != null) {
			dataList = AppPayActivity.instance.cardValue.get(AppPayActivity.PAYCHANEL_WECHAT);
		}
		// Used with multiple to turn the amount in yuan into the amount shown.
		rate = AppPayActivity.instance.chargeList.get(AppPayActivity.PAYCHANEL_WECHAT);
		initView(tvSelectAmount, displayAmount, tvGameMoney, inputText);
		queryConpousSilent(handler);
		inputText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any typing turns a picked amount's label back into the prompt.
				tvSelectAmount.setText("选择金额");
				// An empty or "0" field clears the amount and coupon and hides both coupon lines.
				if (s.toString().equals("") || s.toString().equals("0")) {
					currentAmount = "";
					displayAmount.setText("0");
					selectCoupon.setText("不使用优惠券");
					currentCoupon = new AppCouponItem();
					tvExtMoney.setVisibility(View.GONE);
					tvConpouTips.setVisibility(View.GONE);
				} else {
					currentAmount = s.toString();
					// Over the limit, only an error shows; currentAmount keeps the typed value and
					// the shown amount is not redrawn.
					if (isOverMax(currentAmount)) {
						AppConfig.Error(activity, inputText, "单笔充值不得超过5000元");
					} else {
						// Example: with multiple 10 and rate 1.0, typing 30 shows 300; the product
						// is truncated to a long.
						showAmount(displayAmount, (long) (Long.parseLong(currentAmount) * multiple * rate));
						selectBestConpou(currentAmount);
					}
				}
				// gameMoney is written whichever branch ran.
				tvGameMoney.setText(gameMoney);
			}
		});
		return view;
	}

	private void initPage(View v) {
		String pkg = activity.getPackageName();
		tvSelectAmount = (TextView) v.findViewById(Utils.getResourceIdByName(pkg, "id", "tv_select_money"));
		selectCoupon = (TextView) v.findViewById(Utils.getResourceIdByName(pkg, "id", "tv_coupon_select"));
		displayAmount = (TextView) v.findViewById(Utils.getResourceIdByName(pkg, "id", "displayAmount"));
		tvGameMoney = (TextView) v.findViewById(Utils.getResourceIdByName(pkg, "id", "tv_game_money"));
		tvExtMoney = (TextView) v.findViewById(Utils.getResourceIdByName(pkg, "id", "tv_ext_money"));
		inputText = (EditText) v.findViewById(Utils.getResourceIdByName(pkg, "id", "edt_intput_mount"));
		btnPayNow = (Button) v.findViewById(Utils.getResourceIdByName(pkg, "id", "pay_now"));
		btnCoupon = (Button) v.findViewById(Utils.getResourceIdByName(pkg, "id", "btn_coupon"));
		tvConpouTips = (TextView) v.findViewById(Utils.getResourceIdByName(pkg, "id", "tv_conpous_tips"));
		tvSelectAmount.setOnClickListener(this);
		selectCoupon.setOnClickListener(this);
		btnPayNow.setOnClickListener(this);
		btnCoupon.setOnClickListener(this);
		tvConpouTips.setVisibility(View.GONE);
		tvExtMoney.setVisibility(View.GONE);
	}

	/**
	 * Puts the screen back to no coupon with the buttons enabled after any pay answer or failure.
	 */
	private void resetView() {
		btnPayNow.setClickable(true);
		selectCoupon.setText(Utils.getResourceIdByName(activity.getPackageName(), "string",
				"str_select_default"));
		selectCoupon.setClickable(true);
		initView(tvSelectAmount, displayAmount, tvGameMoney, inputText);
		currentCoupon = new AppCouponItem();
		tvExtMoney.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == tvSelectAmount.getId()) {
			showSelect();
		} else if (v.getId() == selectCoupon.getId()) {
			// Stays unclickable until a coupon answer or a failure reaches the handler.
			selectCoupon.setClickable(false);
			queryConpous(handler);
		} else if (v.getId() == btnCoupon.getId()) {
			AppPayActivity.instance.MyCoupon();
		} else if (v.getId() == btnPayNow.getId()) {
			// Typed text wins; with the field empty, an amount picked from the list stays.
			if (!inputText.getText().toString().equals("")) {
				currentAmount = inputText.getText().toString();
			}
			// The checks run in this order: no amount or zero, over the limit, no coupon fits,
			// then the confirm dialog.
			if (currentAmount.equals("") || Long.parseLong(currentAmount) == 0) {
				AppConfig.showToast(activity, "请选择金额");
			} else if (isOverMax(currentAmount)) {
				AppConfig.Error(activity, inputText, "单笔充值不得超过5000元");
			} else if (cantUseConpou(currentAmount)) {
				AppConfig.Error(activity, inputText, (String) Utils.getResourceByName(activity, "string",
						"cant_use_conpou"));
			} else {
				AppOrder tmpOrder = confirmOrder(btnPayNow, new Runnable() {
					@Override
					public void run() {
						startHttp();
					}
				});
				// A null return leaves the earlier order field as it was.
				if (tmpOrder != null) {
					order = tmpOrder;
				}
			}
		}
	}

	private void startHttp() {
		// Sends the order's client id and amount, the type, the chosen coupon's code, and an
		// answer that posts what 29 to the handler.
		ApiAsyncTask task = ApiSdk.get().startPayWithWechat(activity, order.getClientOrderId(),
				order.getAmount(), type, currentCoupon.getCode(), payAnswer(handler, 29));
		showProgress("请求中", false, task);
	}
}
