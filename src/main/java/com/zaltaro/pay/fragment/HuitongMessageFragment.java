/*
 * Lets the user pick a carrier and an amount for an SMS payment, then confirm it. initPage finds
 * the views, registers click handling and preselects the SIM card's carrier. initData then loads
 * that carrier's amount list, payType and rate from AppPayActivity.instance. isDisplayView hides
 * carriers that have no entry in cardValue. Pay now checks payType and currentAmount, shows a
 * confirm dialog, and on confirm hands the amount, payType and selectedProvider to
 * AppPayActivity.instance.turnToCheckCode. resetView returns the page to its starting state after
 * a request reply.
 */
package com.zaltaro.pay.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltaro.activity.AppPayActivity;
import com.zaltaro.bean.AppSms;
import com.zaltaro.common.AppConfig;
import com.zaltaro.common.SIMCardInfo;
import com.zaltaro.common.Utils;
import com.zaltaro.customui.DialogPayConfirm;
import com.zaltaro.http.ApiAsyncTask;

import java.util.ArrayList;

public class HuitongMessageFragment extends PayFragment implements
		View.OnClickListener {

	/**
	 * Keys into the cardValue and payType maps of AppPayActivity.instance, one key per carrier
	 * button.
	 */
	public static final String PAYCLASS_HUITONG_YD = "Huitongyd";
	public static final String PAYCLASS_HUITONG_DX = "Huitongdx";
	public static final String PAYCLASS_HUITONG_LT = "Huitonglt";
	private ApiAsyncTask task;
	private Button btnMobile;
	private Button btnTelecom;
	private Button btnUnion;
	private Button btnPayNow;
	private LinearLayout selectLayout;
	/**
	 * Stays empty until a carrier is chosen; verifySms and displaySelectView treat "" as no
	 * carrier.
	 */
	private String payType = "";
	private String company = "";
	/**
	 * The provider name passed to turnToCheckCode. After a button tap it is "Mobile", "Telecom" or
	 * "Unicom"; otherwise it is the SIM carrier name set in initPage or resetView.
	 */
	private String selectedProvider = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View messageView = inflater.inflate(Utils.getResourceIdByName(
				getActivity().getPackageName(), "layout", "app_message_main"),
				null);
		
		// initPage must run first, because it assigns tvSelectAmount, displayAmount and
		// tvGameMoney, which initView receives.
		initPage(messageView);
		
		initView(tvSelectAmount, displayAmount, tvGameMoney);
		isDisplayView();

		return messageView;
	}

	private void initPage(View view) {
		company = new SIMCardInfo(getActivity()).getProvidersName();
		selectedProvider = company;
		btnMobile = (Button) view.findViewById(Utils.getResourceIdByName(
				getActivity().getPackageName(), "id", "btn_mobile"));
		btnTelecom = (Button) view.findViewById(Utils.getResourceIdByName(
				getActivity().getPackageName(), "id", "btn_telecom"));
		btnUnion = (Button) view.findViewById(Utils.getResourceIdByName(
				getActivity().getPackageName(), "id", "btn_union"));
		selectLayout = (LinearLayout) view.findViewById(Utils
				.getResourceIdByName(getActivity().getPackageName(), "id", "app_pay_card_select_amount"));
		tvSelectAmount = (TextView) view.findViewById(Utils.getResourceIdByName(
				getActivity().getPackageName(), "id", "app_pay_tv_select_amount"));
		displayAmount = (TextView) view.findViewById(Utils.getResourceIdByName(
				getActivity().getPackageName(), "id", "displayAmount"));
		tvGameMoney = (TextView) view.findViewById(Utils.getResourceIdByName(
				getActivity().getPackageName(), "id", "tv_game_money"));
		btnPayNow = (Button) view.findViewById(Utils.getResourceIdByName(
				getActivity().getPackageName(), "id", "btn_pay_now"));
		btnMobile.setOnClickListener(this);
		btnTelecom.setOnClickListener(this);
		btnUnion.setOnClickListener(this);
		btnPayNow.setOnClickListener(this);

		tvSelectAmount.setOnClickListener(this);
		selectLayout.setOnClickListener(this);

		// preselect the carrier of the SIM card
		if (!company.equals("")) {
			if (company.equals("Mobile")) {
				clickView(btnMobile);

				initData(PAYCLASS_HUITONG_YD);
			} else if (company.equals("Telecom")) {
				clickView(btnTelecom);

				initData(PAYCLASS_HUITONG_DX);
			} else if (company.equals("Unicom")) {
				clickView(btnUnion);

				initData(PAYCLASS_HUITONG_LT);
			}
		}
	}

	private void initData(String key) {
		// Starts empty, so displaySelectView shows nothing when the carrier has no amounts. It is
		// replaced by the carrier's list only when cardValue holds a non-empty one.
		dataList = new ArrayList<String>();
		if (AppPayActivity.instance.cardValue != null && AppPayActivity.instance.cardValue.size() != 0)
			if (AppPayActivity.instance.cardValue.get(key) != null && AppPayActivity.instance.cardValue.get(key).size() != 0){
				dataList = AppPayActivity.instance.cardValue.get(key);
			}
		// payType and rate change only when the activity's payType map is non-empty; otherwise the
		// previous payType is kept.
		if (AppPayActivity.instance.payType.size() != 0) {
			payType = AppPayActivity.instance.payType.get(key);
			rate = AppPayActivity.instance.chargeList.get("WangYing").doubleValue();
		}
	}
	
	private void isDisplayView() {
		// When cardValue is null or empty, no button is hidden. Otherwise each carrier without an
		// entry has its button hidden.
		if (AppPayActivity.instance.cardValue != null && AppPayActivity.instance.cardValue.size() != 0) {
			if (AppPayActivity.instance.cardValue.get(PAYCLASS_HUITONG_YD) == null) {
				btnMobile.setVisibility(View.GONE);
			}
			if (AppPayActivity.instance.cardValue.get(PAYCLASS_HUITONG_DX) == null) {
				btnTelecom.setVisibility(View.GONE);
			}
			if (AppPayActivity.instance.cardValue.get(PAYCLASS_HUITONG_LT) == null) {
				btnUnion.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == Utils.getResourceIdByName(getActivity().getPackageName(),
				"id", "btn_mobile")) {
			// Each carrier tap resets the chosen amount to "0", so verifySms asks for an amount
			// again.
			PayByMobile();
			selectedProvider = "Mobile";
			tvSelectAmount.setText("选择金额");
			currentAmount = "0";
			displayAmount.setText(currentAmount);
		} else if (id == Utils.getResourceIdByName(getActivity()
				.getPackageName(), "id", "btn_telecom")) {
			PayByTel();
			selectedProvider = "Telecom";
			tvSelectAmount.setText("选择金额");
			currentAmount = "0";
			displayAmount.setText(currentAmount);
		} else if (id == Utils.getResourceIdByName(getActivity()
				.getPackageName(), "id", "btn_union")) {
			PayByUnion();
			selectedProvider = "Unicom";
			tvSelectAmount.setText("选择金额");
			currentAmount = "0";
			displayAmount.setText(currentAmount);
		} else if (id == Utils.getResourceIdByName(getActivity().getPackageName(),
				"id", "app_pay_tv_select_amount") || v.getId() == Utils.getResourceIdByName(getActivity().getPackageName(),
						"id", "app_pay_card_select_amount")) {
			displaySelectView();
		} else if (id == Utils.getResourceIdByName(getActivity()
				.getPackageName(), "id", "btn_pay_now")) {
			// verifySms already rejects "" and "0", so this check only catches other strings that
			// parse to zero, such as "00".
			if (verifySms()) {
				if (Long.parseLong(currentAmount) == 0) {
					AppConfig.showToast(getActivity(), "请选择金额");
				} else {
					// The confirm text combines the logged-in user from loginMap, the displayed
					// amount, gameMoney and currentAmount.
					AppPayActivity.showConfirmDialog(getActivity(),
							"您正在向账号"
									+ AppConfig.getInstance().loginMap
											.get("user")
									+ "充值"
									+ displayAmount.getText().toString()
									+ gameMoney + "，支付金额为" + currentAmount
									+ "元，确认付款？",
							new DialogPayConfirm.OnCloseListener() {

								@Override
								public void onConfirm() {

									AppPayActivity.instance
											.turnToCheckCode(currentAmount, payType, selectedProvider);

								}

								@Override
								public void onCancel() {

								}
							});
				}
			}
		}
	}

	/**
	 * Returns true only when a carrier is chosen and currentAmount is neither "" nor "0".
	 * Otherwise it shows a toast about the missing choice and returns false.
	 */
	private boolean verifySms() {
		boolean result = false;
		System.out.println("----------enter?  :" + payType);
		if (payType.equals("")) {
			AppConfig.showToast(getActivity(), "请选择运营商");
		} else if (currentAmount.equals("") || currentAmount.equals("0")) {
			AppConfig.showToast(getActivity(), "请选择金额");
		} else {
			result = true;
		}

		return result;
	}
	
	private void displaySelectView() {
		// With a carrier chosen but an empty dataList, nothing happens and no toast is shown.
		if (!payType.equals("") && dataList.size() != 0) {
			showSelect();
		} else {
			if (payType.equals("")) {
				AppConfig.showToast(getActivity(), "请选择运营商!");
			}
		}
	}

	private void PayByMobile() {
		initData(PAYCLASS_HUITONG_YD);
		resetBackground(btnMobile, btnTelecom, btnUnion);
		clickView(btnMobile);
	}

	private void PayByTel() {
		initData(PAYCLASS_HUITONG_DX);
		resetBackground(btnMobile, btnTelecom, btnUnion);
		clickView(btnTelecom);
	}

	private void PayByUnion() {
		initData(PAYCLASS_HUITONG_LT);
		resetBackground(btnMobile, btnTelecom, btnUnion);
		clickView(btnUnion);
	}

	@Override
	public void onDestroy() {
		if (payDialog != null) {
			payDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * payType is cleared here and then set again by the SIM carrier preselection below. After a
	 * reset, the SIM carrier is selected and no amount is chosen.
	 */
	public void resetView() {
		btnPayNow.setClickable(true);
		tvSelectAmount.setText("选择金额");
		payType = "";
		selectedProvider = company;
		currentAmount = "";
		displayAmount.setText("0");
		tvGameMoney.setText(gameMoney);
		resetBackground(btnMobile, btnTelecom, btnUnion);
		if (!company.equals("")) {
			if (company.equals("Mobile")) {
				clickView(btnMobile);

				initData(PAYCLASS_HUITONG_YD);
			} else if (company.equals("Telecom")) {
				clickView(btnTelecom);

				initData(PAYCLASS_HUITONG_DX);
			} else if (company.equals("Unicom")) {
				clickView(btnUnion);

				initData(PAYCLASS_HUITONG_LT);
			}
		}
	}

	/**
	 * If the reply is not an AppSms, or any exception is thrown before resetView, the exception is
	 * caught and printed and the page is not reset.
	 */
	private void handleData(Object object) {
		try {
			AppSms smsMessage = (AppSms) object;
			if (smsMessage.isResult()) {
				// A successful reply is passed on with FLAG_WAIT and "success". In both branches
				// resetView runs next.
				AppPayActivity.instance.waitOnResume(AppConfig.FLAG_WAIT, "success",
						smsMessage.getMsg(), true);
			} else {
				AppConfig.showToast(getActivity(), smsMessage.getMsg());
			}
			resetView();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			case AppConfig.FLAG_REQUEST_SUCCESS:
				handleData(msg.obj);
				break;

			case AppConfig.FLAG_REQUEST_FAILED:
				// A failure resets the page before showing the failure text carried in msg.obj.
				resetView();
				AppConfig.showToast(getActivity(), (String) msg.obj);
				break;
			}
		}
	};

}
