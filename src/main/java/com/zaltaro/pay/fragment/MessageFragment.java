/*
 * Runs a carrier (SMS) pay page. initPage reads the SIM provider name, picks one of three
 * pay-class keys, and initData uses that key to load the amount list, payType and rate from
 * AppPayActivity.instance. The amount is chosen through PayFragment.showSelect. The pay button
 * creates an AppOrder and shows a confirm dialog, and confirming calls startHttp, which sends the
 * request through ApiSdk. The listener posts the answer to handler: a success goes to handleData,
 * which calls PayUtil.toPay, and a failure releases the order and calls resetView. The order field
 * is shared by these callbacks.
 */
package com.zaltaro.pay.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.zaltaro.http.ApiAsyncTask;
import com.zaltaro.http.ApiRequestListener;
import com.zaltaro.http.ApiSdk;
import com.sfyj.sdkUI.PayUtil;

public class MessageFragment extends PayFragment implements View.OnClickListener {
	/**
	 * Stays empty until initData finds a value for the key; while it is empty, verifySms and
	 * displaySelectView refuse to go on.
	 */
	private String payType = "";
	private Button btnPayNow;
	private EditText edtPhoneNum;
	private String company;// 运营商
	/**
	 * These keys index AppPayActivity.instance.cardValue and payType, and initPage picks one of
	 * them from the provider name.
	 */
	public final static String PAYCLASS_EPAY_YD = "epayyd";// 移动
	public final static String PAYCLASS_EPAY_DX = "epaydx";// 电信
	public final static String PAYCLASS_EPAY_LT = "epaylt";// 联通
	/**
	 * Set only when AppOrder.create returns non-null, then read by the confirm, cancel and handler
	 * callbacks.
	 */
	private AppOrder order = null;
	private ApiAsyncTask task;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(Utils
				.getResourceIdByName(getActivity().getPackageName(), "layout",
						"app_message_main"), null);
		// Must be assigned before initPage, because initPage looks up view ids through
		// activity.getPackageName().
		activity = getActivity();
		initPage(v);
		// The three-argument overload shows the placeholder text and 0, where the four-argument
		// one would prefill the preset amount.
		initView(tvSelectAmount, displayAmount, tvGameMoney);
		return v;
	}

	private void initPage(View v) {
		company = new SIMCardInfo(getActivity()).getProvidersName();
		tvSelectAmount = (TextView) v.findViewById(Utils.getResourceIdByName(
				activity.getPackageName(), "id", "tv_select_money"));
		displayAmount = (TextView) v.findViewById(Utils.getResourceIdByName(
				activity.getPackageName(), "id", "displayAmount"));
		tvGameMoney = (TextView) v.findViewById(Utils.getResourceIdByName(
				activity.getPackageName(), "id", "tv_game_money"));
		// This page's layout has no coupon button.
		if (btnCoupon != null) {
			btnCoupon.setOnClickListener(this);
		}
		btnPayNow = (Button) v.findViewById(Utils.getResourceIdByName(
				activity.getPackageName(), "id", "pay_now"));
		edtPhoneNum = (EditText) v.findViewById(Utils.getResourceIdByName(
				activity.getPackageName(), "id", "edt_intput_phone"));
		btnPayNow.setOnClickListener(this);
		tvSelectAmount.setOnClickListener(this);
		// Any provider name other than the three listed falls back to the mobile key.
		if (company.equals("Mobile")) {
			initData(PAYCLASS_EPAY_YD);
		} else if (company.equals("Telecom")) {
			initData(PAYCLASS_EPAY_DX);
		} else if (company.equals("Unicom")) {
			initData(PAYCLASS_EPAY_LT);
		} else {
			initData(PAYCLASS_EPAY_YD);// 默认为移动
		}
	}

	private void initData(String key) {
		// dataList is replaced only when the key has a non-empty list; otherwise it keeps its
		// earlier contents, which start as an empty list.
		if (null != AppPayActivity.instance.cardValue
				&& AppPayActivity.instance.cardValue.size() != 0
				&& null != AppPayActivity.instance.cardValue.get(key)
				&& AppPayActivity.instance.cardValue.get(key).size() != 0) {
			dataList = AppPayActivity.instance.cardValue.get(key);
		}

		if (AppPayActivity.instance.payType.size() != 0) {// 支付类型
			payType = AppPayActivity.instance.payType.get(key);
			System.out.println("AppPayActivity.instance.payType:"
					+ AppPayActivity.instance.payType.toString());
		}
		// The rate is read from the "epay" entry whatever the key is.
		rate = AppPayActivity.instance.chargeList
				.get("epay");// 计费点的汇率
	}

	private void isDisplayView() {
		if (null != AppPayActivity.instance.cardValue
				&& AppPayActivity.instance.cardValue.size() != 0) {
			AppPayActivity.instance.cardValue.get(PAYCLASS_EPAY_YD);
			AppPayActivity.instance.cardValue.get(PAYCLASS_EPAY_DX);
			AppPayActivity.instance.cardValue.get(PAYCLASS_EPAY_LT);
		}
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		if (id == tvSelectAmount.getId()) {
			displaySelectView();
		} else if (id == btnPayNow.getId()) {
			// The empty check has to come first, since Long.parseLong("") throws; a value of zero
			// is rejected on the next branch.
			if (currentAmount.equals("")) {
				AppConfig.showToast(getActivity(), "请选择金额");

			} else {
				if (Long.parseLong(currentAmount) == 0L) {
					AppConfig.showToast(getActivity(), "请选择金额");
				} else {
					// The order id is 26 random characters, and the fourth argument is the amount
					// times multiple, cut to a long; for example "10" with multiple 100.0 gives
					// 1000.
					AppOrder tmpOrder = AppOrder.create(Utils.getRandomStr(26), currentAmount, type, (long) (Long
							.parseLong(currentAmount) * multiple),
							appPay.getTag());

					if (tmpOrder == null) {
						AppConfig.showMyToast(getActivity(), "充值过于频繁", Toast.LENGTH_SHORT);
						return;
					} else {
						order = tmpOrder;
					}

					// Stops a second tap from creating another order while the dialog is open;
					// cancel, a failed verifySms or resetView make the button clickable again.
					btnPayNow.setClickable(false);

					AppPayActivity.showConfirmDialog(
							getActivity(),
							"您正在向账号"
									+ AppConfig.getInstance().loginMap
											.get("user") + "充值"
									+ displayAmount.getText().toString()
									+ gameMoney + "，支付金额为" + currentAmount
									+ "元" + "，确认付款？",
							new DialogPayConfirm.OnCloseListener() {

								@Override
								public void onConfirm() {
									startHttp(order.getClientOrderId(),
											order.getAmount(), edtPhoneNum
													.getText().toString());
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

	private void startHttp(String orderCode, String amount, String phoneNum) {
		// If the check fails, no request is sent, and the order is released so that a new one can
		// be created.
		if (verifySms()) {
			task = ApiSdk.get().startPayWithSms(getActivity(), orderCode, amount, subject, type, payType, new
					ApiRequestListener() {
						@Override
						public void onSuccess(Object obj) {
							disProgress();
							AppConfig.requestSuccess(obj, handler, AppConfig.FLAG_REQUEST_SUCCESS);
						}

						@Override
						public void onError(int statusCode) {
							disProgress();
							AppConfig.requestFail("请求失败!", handler);
						}
					});

			// The task is passed to the progress dialog; both listener callbacks dismiss it
			// through disProgress before they post to handler.
			showProgress("请求中", true, task);

		} else {
			btnPayNow.setClickable(true);
			order.release();
		}
	}

	private boolean verifySms() {
		boolean valid = false;
		System.out.println("----------enter?  :" + payType);
		if (payType.equals("")) {
			AppConfig.showToast(getActivity(), "无sim卡");
		} else if (currentAmount.equals("")) {
			AppConfig.showToast(getActivity(), "请选择面额");
		}
		else {
			valid = true;
		}
		return valid;
	}

	private void displaySelectView() {
		System.out.println("payType:" + payType.toString());
		System.out.println("dataList.size():" + dataList.size());
		// The amount dialog opens only when there is both a payType and a non-empty list; a set
		// payType with an empty list does nothing.
		if (!payType.equals("") && dataList.size() != 0) {
			showSelect();

		} else if (payType.equals("")) {
			AppConfig.showToast(getActivity(), "请选择运营商!");
		}
	}

	@Override
	public void onDestroy() {
		if (payDialog != null) {
			payDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Clears payType and then reloads it, with initPage's fallback to the mobile pay class for an
	 * unrecognised carrier.
	 */
	public void resetView() {
		btnPayNow.setClickable(true);
		tvSelectAmount.setText("选择金额");
		payType = "";
		currentAmount = "";
		displayAmount.setText("0");
		tvGameMoney.setText(gameMoney);
		if (company.equals("Mobile")) {
			initData(PAYCLASS_EPAY_YD);
		} else if (company.equals("Telecom")) {
			initData(PAYCLASS_EPAY_DX);
		} else if (company.equals("Unicom")) {
			initData(PAYCLASS_EPAY_LT);
		} else {
			initData(PAYCLASS_EPAY_YD);// 默认为移动
		}
	}

	/**
	 * AppConfig.requestSuccess and requestFail post here; on failure, msg.obj carries the message
	 * string that is shown.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case AppConfig.FLAG_REQUEST_SUCCESS:
				handleData(msg.obj);
				break;
			case AppConfig.FLAG_REQUEST_FAILED:
				order.release();
				resetView();
				AppConfig.showToast(getActivity(), (String) msg.obj);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Any exception from the cast or from the pay call is printed, and the release and reset after
	 * it are then skipped.
	 */
	private void handleData(Object object) {
		try {
			AppSms sms = (AppSms) object;
			if (sms.isResult() == true) {
				// The amount comes from the local order, and the order id from the server's AppSms
				// reply.
				PayUtil.getInstance().toPay(getActivity(),order.getAmount(),sms.getOrderId(),subject);
			} else {
				AppConfig.showToast(getActivity(), sms.getMsg());
			}
			order.release();
			resetView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
