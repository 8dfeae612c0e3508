/*
 * Runs an SMS payment screen: the user picks an amount and pays through an external payment SDK,
 * over a channel chosen from the SIM carrier's name. On creation the fragment reads the carrier
 * and loads that carrier's amount list, pay type and rate from maps on the shared AppPayActivity
 * instance. Pressing pay creates an order and shows a confirm dialog. Confirming calls pay, which
 * builds a request URL and passes it to SDKAPI.startPay. The SDK callback turns the result code
 * into an AppSms, and handleData reports it to the activity and resets the view.
 */
package com.zaltaro.pay.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltaro.activity.AppPayActivity;
import com.zaltaro.bean.AppOrder;
import com.zaltaro.bean.AppSms;
import com.zaltaro.common.AppConfig;
import com.zaltaro.common.SIMCardInfo;
import com.zaltaro.common.Utils;
import com.zaltaro.customui.DialogPayConfirm;
import com.telnelia.yhxfpay.IPayResultCallback;
import com.telnelia.yhxfpay.SDKAPI;

public class WangyingMessageFragment extends PayFragment implements View.OnClickListener {

	/**
	 * Keys into the cardValue and payType maps, one for each carrier name that initPage and
	 * resetView recognise.
	 */
	public static final String PAYCLASS_WANGYING_YD = "WangYing_yd";
	public static final String PAYCLASS_WANGYING_DX = "WangYing_dx";
	public static final String PAYCLASS_WANGYING_LT = "WangYing_lt";
	
	private Button btnPayNow;
	private EditText edtPhoneNum;
	private String company;

	/**
	 * An empty value means no channel is loaded, and displaySelectView then refuses to open the
	 * amount picker.
	 */
	private String payType = "";//支付通道
	public  String strx = "";
	public  String spurl = "";		//sp地址
	public  String wzm = "示例商城";
	/**
	 * Kept between the confirm dialog and the SDK callback so that either path can release the
	 * same order.
	 */
	private AppOrder order = null;
	
	/**
	 * Dispatches only the two AppConfig flags: success goes to handleData, and failure resets the
	 * view and toasts the text in msg.obj.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case AppConfig.FLAG_REQUEST_SUCCESS:
				handleData(msg.obj);
				break;
			case AppConfig.FLAG_REQUEST_FAILED:
				resetView();
				AppConfig.showToast(getActivity(), (String)msg.obj);
				break;
			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout id is looked up by name at runtime, so the same lookup is used for every view
		// below.
		View view = inflater.inflate(Utils.getResourceIdByName(getActivity().getPackageName(), "layout", "app_message_main"), null);
		// Set before initPage, because initPage resolves ids with activity.getPackageName().
		activity = getActivity();
		initPage(view);
		initView(tvSelectAmount, displayAmount, tvGameMoney);
		return view;
	}

	private void initPage(View view) {
		// If the carrier name is not one of the three below, initData is never called, and payType
		// stays empty.
		company = new SIMCardInfo(getActivity()).getProvidersName();
		tvSelectAmount = (TextView) view.findViewById(Utils.getResourceIdByName(activity.getPackageName(),"id", "tv_select_money"));
		displayAmount = (TextView) view.findViewById(Utils.getResourceIdByName(activity.getPackageName(),"id", "displayAmount"));
		tvGameMoney = (TextView) view.findViewById(Utils.getResourceIdByName(activity.getPackageName(),"id", "tv_game_money"));
		btnPayNow = (Button) view.findViewById(Utils.getResourceIdByName(activity.getPackageName(),"id", "pay_now"));
		edtPhoneNum = (EditText) view.findViewById(Utils.getResourceIdByName(activity.getPackageName(),"id", "edt_intput_phone"));
		edtPhoneNum.setVisibility(View.GONE);
		btnPayNow.setOnClickListener(this);
		tvSelectAmount.setOnClickListener(this);
		if (company.equals("Mobile")) {// 移动
			initData(PAYCLASS_WANGYING_YD);
		} else if (company.equals("Telecom")) {// 电信
			initData(PAYCLASS_WANGYING_DX);
		} else if (company.equals("Unicom")) {// 联通
			initData(PAYCLASS_WANGYING_LT);
		}	
	}
	
	private void initData(String key) {
		// dataList is replaced only when the key maps to a non-empty list; otherwise it keeps its
		// previous value.
		if (AppPayActivity.instance.cardValue != null && AppPayActivity.instance.cardValue.size() != 0) {
			if (AppPayActivity.instance.cardValue.get(key) != null && AppPayActivity.instance.cardValue.get(key).size() != 0) {
				dataList = AppPayActivity.instance.cardValue.get(key);
			}
		}
		if (AppPayActivity.instance.payType.size() != 0) {
			payType = AppPayActivity.instance.payType.get(key);
			// The rate comes from a single key that all three carriers share.
			rate =AppPayActivity.instance.chargeList.get("WangYing");
		}
	}
	
	private void isDisplayView() {
		if (AppPayActivity.instance.cardValue != null && AppPayActivity.instance.cardValue.size() != 0) {
			AppPayActivity.instance.cardValue.get(PAYCLASS_WANGYING_YD);
			AppPayActivity.instance.cardValue.get(PAYCLASS_WANGYING_DX);
			AppPayActivity.instance.cardValue.get(PAYCLASS_WANGYING_LT);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Compared against the views' own ids, because the ids are resolved at runtime rather than
		// known as constants.
		if(id == tvSelectAmount.getId()){
			if (company != null && !company.equals("")) {
				displaySelectView();
			} else {
				AppConfig.showMyToast(activity, "没有SIM卡，不能进行短信支付");
			}
		}else if(id == btnPayNow.getId()){
			if (company != null && !company.equals("")) {
				if (currentAmount.equals("")) {
					AppConfig.showToast(getActivity(), "请选择金额");
				} else if (Long.parseLong(currentAmount) == 0) {
					AppConfig.showToast(getActivity(), "请选择金额");
				} else {
					// The order id is 26 random characters, and the fourth argument is the amount
					// times multiple cast to long; for example, "10" with multiple 100 gives 1000.
					// A null result means orders are too frequent.
					AppOrder tmpOrder = AppOrder.create(Utils.getRandomStr(26),currentAmount,type,(long) (Long.parseLong(currentAmount)*multiple), appPay.getTag());
					if (tmpOrder == null) {
						AppConfig.showMyToast(getActivity(), "充值过于频繁", Toast.LENGTH_SHORT);
						return ;
					}
					order = tmpOrder;
					
					// Stays unclickable until cancel or resetView, so no second order can start
					// while one is pending.
					btnPayNow.setClickable(false);
					
					AppPayActivity.showConfirmDialog(getActivity(), "您正在向账号" + AppConfig.getInstance().loginMap.get("user") + "充值" + displayAmount.getText().toString() + gameMoney + "，支付金额为" + currentAmount + "元，确认付款？", new DialogPayConfirm.OnCloseListener() {

						@Override
						public void onConfirm() {
							pay(order.getClientOrderId(), order.getAmount(), type);
						}

						@Override
						public void onCancel() {
							btnPayNow.setClickable(true);
							// Releasing the order on cancel lets a later click create a new one.
							order.release();
						}

					});
				}
			} else {
				AppConfig.showMyToast(activity, "没有SIM卡，不能进行短信支付");
			}
		}
		
	}

	/**
	 * Only checks for an empty amount, unlike onClick, which also rejects zero.
	 */
	private boolean verifySms(){
		boolean valid = true;
		if (currentAmount.equals("")) {
			AppConfig.showToast(getActivity(), "请选择金额");
			valid = false;
		}
		
		return valid;
	}

	
	private void displaySelectView() {
		// If a channel exists but the amount list is empty, nothing is shown and no message
		// appears.
		if (!payType.equals("") && dataList.size() != 0) {
			showSelect();
		} else if(payType.equals("")){
			AppConfig.showToast(getActivity(), "请选择运营商!");
		}
	}
	
	@Override
	public void onDestroy() {
		// Dismissing the dialog first keeps it from outliving the fragment.
		if (payDialog != null)
			payDialog.dismiss();
		super.onDestroy();
	}
	
	public void resetView() {	
		btnPayNow.setClickable(true);
		tvSelectAmount.setText("选择金额");
		payType = "";
		currentAmount = "";
		displayAmount.setText("0");
		tvGameMoney.setText(gameMoney);
		// Unlike initPage, an unrecognised carrier falls back to the first carrier's key, so
		// payType is reloaded.
		if (company.equals("Mobile")) {// 移动
			initData(PAYCLASS_WANGYING_YD);
		} else if (company.equals("Telecom")) {// 电信
			initData(PAYCLASS_WANGYING_DX);
		} else if (company.equals("Unicom")) {// 联通
			initData(PAYCLASS_WANGYING_LT);
		} else {// 默认移动
			initData(PAYCLASS_WANGYING_YD);
		}
	}
	
	/**
	 * 
	 * @param orderId  订单号码
	 * @param amount
	 * @param type
	 */
	private void pay(String orderId, String amount, String type) {
		SIMCardInfo simCardInfo = new SIMCardInfo(getActivity());
		String LKTypeCode = "";
		// The carrier is read again here; a name other than these three leaves LKTypeCode empty,
		// while for example "Unicom" gives "63".
		if (simCardInfo.getProvidersName().equals("Mobile")) {
			LKTypeCode = "62";
		} else if (simCardInfo.getProvidersName().equals("Unicom")) {
			LKTypeCode = "63";
		} else if (simCardInfo.getProvidersName().equals("Telecom")) {
			LKTypeCode = "64";
		}
		
		spurl = "https://api.pay-sample.example//v1/Pay/WangYing?";
		// currentAmount goes into mz and the order's amount into amount, along with the token,
		// order id, carrier code and type.
		spurl = spurl + "&mz=" + currentAmount + "&access_token=" + AppConfig.getInstance().getAccess_token() + "&amount=" + amount + 
				"&Billno=" + orderId + "&openVoucherashx=" + AppConfig.getInstance().getOpenVoucherashx() + "&LKTypeCode=" + LKTypeCode + "&type=" + type ;
		SDKAPI.startPay(getActivity(), spurl, wzm, new IPayResultCallback() 
		{
			public void onPayResult(int i, String s, String s1) 
			{
				//i支付类型码，s支付信息，s1商户订单号
				
				spurl = "";
				wzm = "";
				
				String msg = s;
				AppSms sms = new AppSms();
				// Codes 100 and 103 count as success with replacement messages, and 101, 102, 104
				// and 109 count as failure. Any other code leaves the result unset and keeps the
				// SDK's message s.
				if (i == 100) 
				{
					Log.v("1--传入状态说明:", "100短信成功等待扣费中 ");
					Log.v("2--说明数据是:", s);
					Log.v("3--商户唯一订单号:", s1);
					
					msg = "支付请求已提交，请返回账户查询余额。";
					
					sms.setResult(true);
				} else if (i == 101) 
				{
					Log.v("1--传入状态数据是i:", "是101代表该手机不能支付 ");
					Log.v("2--说明数据是:", s);
					Log.v("3--商户唯一订单号:", s1);
					sms.setResult(false);
				} else if (i == 102) 
				{
					Log.v("1--传入状态数据是i:", "是102代表该手动模式 ");
					Log.v("2--说明数据是:", s);
					Log.v("3--商户唯一订单号:", s1);
					sms.setResult(false);
				} else if (i == 103) 
				{
					Log.v("1--传入状态数据是i:", "是103需要用户去短信箱子收短信 回复确认 或 移动限制了 ");
					Log.v("2--说明数据是:", s);
					Log.v("3--商户唯一订单号:", s1);
					msg = "请到收件箱接收短信，并回复确认支付。";
					sms.setResult(true);
				} else if (i == 104) 
				{
					Log.v("1--传入状态数据是i:", "104数据异常了 ");
					Log.v("2--说明数据是:", s);
					Log.v("3--商户唯一订单号:", s1);
					sms.setResult(false);
				} else if (i == 109) 
				{
					msg = "取消支付";
					sms.setResult(false);
					
				}
				
				sms.setMsg(msg);
				// Called directly from the callback rather than posted through handler.
				handleData(sms);
				
				// The order is released after the result is reported, freeing it for the next
				// payment.
				order.release();
			}
		});

	}
	
	private void handleData(Object object) {
		try {
			AppSms sms = (AppSms)object;
			if(sms.isResult()){
				AppPayActivity.instance.AppPayResult("success", "");
			}else{
				AppPayActivity.instance.AppPayResult("close", sms.getMsg());
			}
			resetView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
