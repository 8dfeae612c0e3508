/*
 * Runs the online-bank recharge screen. The user types an amount or picks a preset one, and the
 * screen previews the game currency and the best coupon for it. On confirm it sends a union-pay
 * order request. The text watcher, the click handler and the handler share inherited state such as
 * rate, multiple, couponList and currentCoupon. Network callbacks post their results to the
 * handler on the main thread, which releases the pending order and resets the view.
 */
package com.zaltaro.pay.fragment;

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
import com.zaltaro.http.ApiRequestListener;
import com.zaltaro.http.ApiSdk;

/**
 * 描述：网银充值界面
 * 
 */
public class BankCardFragment extends PayFragment implements View.OnClickListener {

	/**
	 * Key into AppPayActivity.instance.cardValue that selects this screen's preset amount list in
	 * initData.
	 */
	public static final String PAYCLASS_UNIONPAY = "unionpay";
	private Button btnPayNow;
	private ApiAsyncTask unionTask;
	/**
	 * Amount in yuan, as typed or picked. An empty string means no amount. Both the text watcher
	 * and the pay click read and write it.
	 */
	private String currentAmount = "";

	/**
	 * Order awaiting confirmation or a reply. It is set on pay click and released on cancel or
	 * when the handler gets a pay result, so the handler expects it to be non-null for those
	 * messages.
	 */
	private AppOrder order = null;

	/**
	 * Dispatches on msg.what for results posted by AppConfig.requestSuccess, AppConfig.requestFail
	 * and the coupon queries.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 银联下单成功
			case AppConfig.FLAG_UNIONPAY:
				resetView();
				// msg.obj is handed to the activity unchanged to start the union-pay flow; the
				// order is released after the handoff.
				AppPayActivity.instance.payWithUnionpay(msg.obj);
				order.release();
				break;
			// 请求失败
			case AppConfig.FLAG_REQUEST_FAILED:
				order.release();
				resetView();
				AppConfig.showToast(getActivity(), (String) msg.obj);
				break;
			// 获取优惠券成功
			case AppConfig.FLAG_QUERY_CONPOUS:
				selectCoupon.setClickable(true);
				AppCoupons couponData = (AppCoupons) msg.obj;
				couponList = couponData.getList();
				// The coupon list is replaced before choosing a coupon, so both the auto-choice
				// and the picker see the fresh data.
				selectBestConpou(currentAmount);
				showSelectConpous(currentAmount);
				break;
			// 静默获取优惠券成功
			case AppConfig.FLAG_QUERY_CONPOUS_SILENT:
				selectCoupon.setClickable(true);
				AppCoupons couponData2 = (AppCoupons) msg.obj;
				couponList = couponData2.getList();
				selectBestConpou(currentAmount);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = getActivity();
		View view = inflater.inflate(Utils.getResourceIdByName(activity.getPackageName(), "layout", "app_aby_main"),
				null);
		// initPage must run before initView and queryConpousSilent, because they use the widgets
		// it binds; initData loads dataList and rate from the host activity.
		initPage(view);initData();
		initView(tvSelectAmount, displayAmount, tvGameMoney,inputText);
		queryConpousSilent(handler);
		inputText.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Clears an error left by AppConfig.Error as soon as the field is touched.
				// Returning false lets the EditText still handle the touch.
				inputText.setError(null);
				return false;
			}
		});
		//文本框监听
		inputText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Any edit drops the label of a previously picked preset amount.
				tvSelectAmount.setText("选择金额");
				// Empty input or "0" clears the amount and the coupon. currentCoupon becomes an
				// empty AppCouponItem rather than null, so startHttp can still call getCode on it.
				if (null == s || s.toString().equals("0")||s.toString().equals("")) {
					currentAmount="";
					displayAmount.setText("0");
					tvGameMoney.setText(gameMoney);
					selectCoupon.setText("不使用优惠券");
					currentCoupon=null;
					currentCoupon=new AppCouponItem();
					tvExtMoney.setVisibility(View.GONE);
					tvConpouTips.setVisibility(View.GONE);
					return;
				}
				currentAmount=s.toString();
				// Over the limit, the preview is not updated. Text longer than 8 characters loses
				// its last character, and that setText runs this watcher again with the shorter
				// text.
				if (isOverMax(currentAmount)) {
					AppConfig.Error(getActivity(), inputText, "单笔充值不得超过5000元");
					if (s.length()>8) {
						inputText.setText(s.subSequence(0, s.length()-1));
						inputText.setSelection(inputText.getText().length());
					}
					
					return;
				}
				selectBestConpou(currentAmount);
				// Preview = amount × multiple × rate, truncated to long. For example, 100 with
				// multiple 10 and rate 1.0 shows 1000.
				showAmount(displayAmount, (long) (Long.parseLong(currentAmount) * multiple * rate));
				tvGameMoney.setText(gameMoney);
				selectBestConpou(currentAmount);
			}
		});
	
		return view;
	}

	/**
	 * startHttp(http请求 )
	 * @param orderId
	 * @param amount
	 */
	private void startHttp(String orderId, String amount) {
		// Sends the order id, the amount and the current coupon code. Both callbacks close the
		// progress dialog and forward to the handler, with FLAG_UNIONPAY on success or a failure
		// message on error. The task is then passed to showProgress.
		unionTask = ApiSdk.get().startPayWithUnionPay(getActivity(), orderId, amount, subject, type,
				currentCoupon.getCode(), new ApiRequestListener() {

					@Override
					public void onSuccess(Object obj) {
						disProgress();
						AppConfig.requestSuccess(obj, handler, AppConfig.FLAG_UNIONPAY);
					}

					@Override
					public void onError(int statusCode) {
						disProgress();
						AppConfig.requestFail("请求失败!", handler);
					}

				});
		showProgress("请求中", true, unionTask);
	}
	
	private void initData() {
		// Rate comes from the "shengpay" entry of chargeList. When cardValue is empty, dataList
		// and rate keep their previous values.
		if (AppPayActivity.instance.cardValue.size()!=0) {
			dataList=AppPayActivity.instance.cardValue.get(PAYCLASS_UNIONPAY);
			rate=AppPayActivity.instance.chargeList.get("shengpay").doubleValue();
		}
		
	}
	/**
	 * initPage（初始化页面）
	 * @param view
	 */
	private void initPage(View view) {
		// Widget ids are looked up by name at runtime, so the layout's id names must match these
		// strings exactly.
		tvSelectAmount = (TextView) view
				.findViewById(Utils.getResourceIdByName(activity
						.getPackageName(), "id", "tv_select_money"));
		selectCoupon =(TextView) view.findViewById(Utils
				.getResourceIdByName(activity.getPackageName(), "id",
						"tv_coupon_select"));
		displayAmount = (TextView) view.findViewById(Utils
				.getResourceIdByName(activity.getPackageName(), "id",
						"displayAmount"));
		tvGameMoney = (TextView) view.findViewById(Utils
				.getResourceIdByName(activity.getPackageName(), "id",
						"tv_game_money"));
		tvExtMoney=(TextView) view.findViewById(Utils.getResourceIdByName(activity.getPackageName(), "id", "tv_ext_money"));
		inputText=(EditText) view.findViewById(Utils
				.getResourceIdByName(activity.getPackageName(), "id",
						"edt_intput_mount"));
		btnPayNow = (Button) view.findViewById(Utils.getResourceIdByName(
				activity.getPackageName(), "id", "pay_now"));
		btnCoupon=(Button) view.findViewById(Utils.getResourceIdByName(activity.getPackageName(), "id", "btn_coupon"));
		tvConpouTips= (TextView) view.findViewById(Utils.getResourceIdByName(activity.getPackageName(), "id", "tv_conpous_tips"));
		tvSelectAmount.setOnClickListener(this);
		selectCoupon.setOnClickListener(this);
		btnPayNow.setOnClickListener(this);
		btnCoupon.setOnClickListener(this);
		tvConpouTips.setVisibility(View.GONE);
		tvExtMoney.setVisibility(View.GONE);
	}

	/**
	 * resetView（重置页面）
	 */
	public void resetView() {
		// Re-enables the pay button, which was disabled while an order was pending, and returns
		// the coupon and amount widgets to their defaults.
		btnPayNow.setClickable(true);
		selectCoupon.setText(Utils.getResourceIdByName(activity
				.getPackageName(), "string", "str_select_default"));
		selectCoupon.setClickable(true);
		initView(tvSelectAmount, displayAmount, tvGameMoney, inputText);
		currentCoupon = new AppCouponItem();
		tvExtMoney.setVisibility(View.GONE);
	}

	
	/* 
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		// Clicks are routed by comparing view ids against the bound widgets.
		if (v.getId() == tvSelectAmount.getId()) 
		{
			showSelect();	
			
		}else if (v.getId()==selectCoupon.getId()) {
			// Disabled until the handler gets FLAG_QUERY_CONPOUS and re-enables it, so repeated
			// taps don't stack queries.
			selectCoupon.setClickable(false);
			queryConpous(handler);
		}else if (v.getId()==btnCoupon.getId()) {
			((AppPayActivity)activity).MyCoupon();
		}
		
		else if (v.getId() == btnPayNow.getId()) 
		{
			// Typed text overrides a picked amount. An empty field keeps the value set by the
			// preset picker.
			if (!inputText.getText().toString().equals("")) {
				
				currentAmount=inputText.getText().toString();
			}
			// Checks run in order: empty, zero, above MAX_PAY_PER_TIME, coupon not usable for this
			// amount. Only input that passes all four creates an order.
			if (currentAmount.equals("")) 
			{
				AppConfig.showToast(getActivity(), "请选择金额");
			}else if(Long.parseLong(currentAmount)==0)
			{
				AppConfig.showToast(getActivity(), "请选择金额");
			}else if (Long.parseLong(currentAmount)>AppPayActivity.MAX_PAY_PER_TIME) {
				AppConfig.Error(getActivity(), inputText, "单笔充值不得超过5000元");
			}else if (cantUseConpou(currentAmount)) {
				AppConfig.Error(activity, inputText, (String) Utils.getResourceByName(activity, "string", "cant_use_conpou"));
			}else{
				// Client id is a 26-character random string, and the game amount is amount ×
				// multiple truncated. A null result from create is reported as recharging too
				// often.
				AppOrder tmpOrder = AppOrder.create(Utils.getRandomStr(26), currentAmount, type,
						(long) (Long.parseLong(currentAmount) * multiple), appPay.getTag());
				if (tmpOrder == null) 
				{
					AppConfig.showMyToast(getActivity(), "充值过于频繁", Toast.LENGTH_SHORT);
				} else 
				{
					order = tmpOrder;
					// Stays disabled until onCancel or the handler's resetView re-enables it.
					btnPayNow.setClickable(false);
					AppPayActivity.showConfirmDialog(getActivity(), "您正在向账号"
							+ AppConfig.getInstance().loginMap.get("user")
							+ "充值" + displayAmount.getText().toString()+gameMoney + "，支付金额为"
							+ currentAmount + "元，确认付款？", new DialogPayConfirm.OnCloseListener() {
						@Override
						public void onConfirm() {
							startHttp(order.getClientOrderId(), order.getAmount());
						}

						@Override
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
		// The pay dialog is dismissed before the fragment is torn down.
		if (payDialog != null)
			payDialog.dismiss();
		super.onDestroy();
		
	}
}
