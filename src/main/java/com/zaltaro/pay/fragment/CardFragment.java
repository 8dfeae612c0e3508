/*
 * Runs the prepaid phone-card recharge screen. The user picks a carrier and a face value and
 * enters the card number and password; confirming sends a card payment request. Each carrier
 * selector reloads dataList, payType and rate for that carrier from the host activity and
 * highlights its button. Pay click validates the input, keeps a new AppOrder in order and shows a
 * confirm dialog. The request callbacks post to the handler, which releases the order and resets
 * the screen back to the mobile carrier.
 */
package com.zaltaro.pay.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltaro.activity.AppPayActivity;
import com.zaltaro.bean.AppOrder;
import com.zaltaro.common.AppConfig;
import com.zaltaro.common.Utils;
import com.zaltaro.customui.DialogPayConfirm;
import com.zaltaro.http.ApiAsyncTask;
import com.zaltaro.http.ApiRequestListener;
import com.zaltaro.http.ApiSdk;

/**
 * 描述：点卡充值界面
 */
public class CardFragment extends PayFragment implements View.OnClickListener {

	// 高阳类型
	public static final String PAYCLASS_GY_YD = "yd";
	/**
	 * Carrier keys into the activity's cardValue and payType maps.
	 */
	public static final String PAYCLASS_GY_DX = "dx";
	public static final String PAYCLASS_GY_LT = "lt";

	private Button btnMobile, btnTelecom, btnUnion, btnPayNow;
	private EditText cardEditText, passEditText;
	/**
	 * Card type code of the selected carrier. The empty string means none is chosen, and
	 * verifyCard and displaySelectView both reject it.
	 */
	private String payType = "";
	private ApiAsyncTask task;

	/**
	 * Order awaiting confirmation or a reply. It is released on cancel or by the handler once a
	 * result arrives.
	 */
	private AppOrder order = null;

	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			// 高阳下单成功
			case AppConfig.FLAG_YEEPAYWITHCARD:
				// The order is released before the view reset and before msg.obj is handed to the
				// activity.
				order.release();
				resetView();
				AppPayActivity.instance.YeepayWithCard(msg.obj);
				break;
			// 请求失败
			case AppConfig.FLAG_REQUEST_FAILED:
				order.release();
				resetView();
				AppConfig.showToast(getActivity(), (String) msg.obj);
				break;

			}

		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// activity is set after inflation but before initPage and initView run.
		View view = inflater.inflate(Utils.getResourceIdByName(getActivity().getPackageName(), "layout",
				"app_card_main"), null);
		activity = getActivity();
		initPage(view);
		initView(tvSelectAmount, displayAmount, tvGameMoney);
		// Mobile becomes the default carrier, both here and at the end of initPage. isDisplayView
		// then hides carriers that have no face-value list.
		PayByMobile();
		isDisplayView();
		return view;
	}

	/**
	 * 初始化数据
	 * 
	 */
	private void initData(String payTypeFlag) {
		// dataList and payType are replaced only when the activity's maps hold entries, so
		// otherwise the previous carrier's values remain. Rate is always read from the "gaoyang"
		// entry.
		if (AppPayActivity.instance.cardValue != null && AppPayActivity.instance.cardValue.size() != 0) {
			if (AppPayActivity.instance.cardValue.get(payTypeFlag) != null
					&& AppPayActivity.instance.cardValue.get(payTypeFlag).size() != 0) {
				dataList = AppPayActivity.instance.cardValue.get(payTypeFlag);
			}
		}
		if (AppPayActivity.instance.payType != null && AppPayActivity.instance.payType.size() != 0) {

			payType = AppPayActivity.instance.payType.get(payTypeFlag);
		}
		rate = AppPayActivity.instance.chargeList.get("gaoyang").doubleValue();
	}

	/**
	 * INVISIBLE keeps the hidden buttons' layout space. Nothing is hidden when cardValue is empty.
	 */
	private void isDisplayView() {
		if (AppPayActivity.instance.cardValue != null && AppPayActivity.instance.cardValue.size() != 0) {
			if (AppPayActivity.instance.cardValue.get(PAYCLASS_GY_YD) == null) {
				btnMobile.setVisibility(View.INVISIBLE);
			}
			if (AppPayActivity.instance.cardValue.get(PAYCLASS_GY_DX) == null) {
				btnTelecom.setVisibility(View.INVISIBLE);
			}
			if (AppPayActivity.instance.cardValue.get(PAYCLASS_GY_LT) == null) {
				btnUnion.setVisibility(View.INVISIBLE);
			}
		}

	}

	/**
	 * 初始化页面
	 * 
	 */
	private void initPage(View view) {
		btnMobile = (Button) view.findViewById(Utils.getResourceIdByName(getActivity().getPackageName(), "id",
				"btn_mobile"));
		btnTelecom = (Button) view.findViewById(Utils.getResourceIdByName(getActivity().getPackageName(), "id",
				"btn_telecom"));
		btnUnion = (Button) view.findViewById(Utils.getResourceIdByName(getActivity().getPackageName(), "id",
				"btn_union"));
		tvSelectAmount = (TextView) view.findViewById(Utils.getResourceIdByName(getActivity().getPackageName(), "id",
				"tv_select_money"));
		displayAmount = (TextView) view.findViewById(Utils.getResourceIdByName(getActivity().getPackageName(), "id",
				"displayAmount"));
		tvGameMoney = (TextView) view.findViewById(Utils.getResourceIdByName(getActivity().getPackageName(), "id",
				"tv_game_money"));
		cardEditText = (EditText) view.findViewById(Utils.getResourceIdByName(getActivity().getPackageName(), "id",
				"edt_input_card_num"));
		passEditText = (EditText) view.findViewById(Utils.getResourceIdByName(getActivity().getPackageName(), "id",
				"edt_input_card_pass"));
		btnPayNow = (Button) view.findViewById(Utils.getResourceIdByName(getActivity().getPackageName(), "id",
				"btn_pay_now"));

		btnMobile.setOnClickListener(this);
		btnTelecom.setOnClickListener(this);
		btnUnion.setOnClickListener(this);
		tvSelectAmount.setOnClickListener(this);
		btnPayNow.setOnClickListener(this);

		PayByMobile();
	}

	@Override
	public void onClick(View v) {

		int vid = v.getId();

		if (vid == btnMobile.getId()) {
			PayByMobile();
		} else if (vid == btnTelecom.getId()) {
			PayByTel();
		} else if (vid == btnUnion.getId()) {
			PayByUnion();
		} else if (vid == tvSelectAmount.getId()) {

			displaySelectView();
		} else if (vid == btnPayNow.getId()) {
			// verifyCard guarantees that currentAmount is non-empty before it is parsed below.
			if (!verifyCard()) {
				return;
			} else {
				if (Long.parseLong(currentAmount) == 0) {
					AppConfig.showToast(getActivity(), "请选择金额");
					return;
				}

				// Game amount = face value × multiple, truncated; for example, face value 50 with
				// multiple 10 gives 500. A null order means recharging too often.
				AppOrder tmpOrder = AppOrder.create(Utils.getRandomStr(26), currentAmount, type,
						(long) (Long.parseLong(currentAmount) * multiple), appPay.getTag());

				if (tmpOrder == null) {
					AppConfig.showMyToast(getActivity(), "充值过于频繁", Toast.LENGTH_SHORT);
				} else {
					order = tmpOrder; // 缓存当前订单
					btnPayNow.setClickable(false);
					AppPayActivity.showConfirmDialog(getActivity(), "您正在向账号"
							+ AppConfig.getInstance().loginMap.get("user")
							+ "充值" + displayAmount.getText().toString() + gameMoney + "，支付金额为"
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

	private void startHttp(String orderId, String amount) {
		// The amount fills two parameters. The card number and password are read when confirm is
		// pressed, not when pay was clicked.
		task = ApiSdk.get().startPayWithGaoYangPay(activity, orderId, payType, subject, type, amount, amount,
				cardEditText.getText().toString(), passEditText.getText().toString(), new ApiRequestListener() {
					@Override
					public void onSuccess(Object obj) {
						disProgress();
						AppConfig.requestSuccess(obj, handler, AppConfig.FLAG_YEEPAYWITHCARD);
					}

					@Override
					public void onError(int statusCode) {
						disProgress();
						AppConfig.requestFail("请求失败!", handler);
					}

				});
		showProgress("请求中", true, task);
	}

	// 验证卡数据
	private boolean verifyCard() {
		// Checks run in order and report only the first failure: card number, password, card type,
		// face value.
		boolean valid = false;
		if (TextUtils.isEmpty(cardEditText.getText().toString())) {
			AppConfig.Error(activity, cardEditText, "请输入卡号");
		} else if (TextUtils.isEmpty(passEditText.getText().toString())) {
			AppConfig.Error(activity, passEditText, "请输入卡密");
		} else if (payType.equals("")) {
			AppConfig.showToast(getActivity(), "请选择卡类");
		} else if (currentAmount.equals("")) {
			AppConfig.showToast(getActivity(), "请选择面额");
		} else {
			valid = true;
		}
		return valid;
	}

	// 显示选择金额界面
	private void displaySelectView() {
		// With a carrier chosen but an empty dataList, nothing is shown and no message appears.
		if (payType.equals("") || dataList.size() == 0) {
			if (payType.equals("")) {
				AppConfig.showToast(getActivity(), "请选择卡类!");
			}
		} else {
			showSelect();
		}
	}

	/**
	 * initData runs first, then resetBackground clears all three buttons so that clickView marks
	 * only the chosen one.
	 */
	private void PayByMobile() {
		initData(PAYCLASS_GY_YD);
		resetBackground(btnMobile, btnTelecom, btnUnion);
		clickView(btnMobile);
	}

	private void PayByTel() {
		initData(PAYCLASS_GY_DX);
		resetBackground(btnMobile, btnTelecom, btnUnion);
		clickView(btnTelecom);
	}

	private void PayByUnion() {
		initData(PAYCLASS_GY_LT);
		resetBackground(btnMobile, btnTelecom, btnUnion);
		clickView(btnUnion);
	}

	public void resetView() {
		btnPayNow.setClickable(true);
		// payType and currentAmount are cleared before PayByMobile, which reloads payType for the
		// mobile carrier.
		payType = "";
		currentAmount = "";
		tvSelectAmount.setText("选择金额");
		displayAmount.setText("0");
		tvGameMoney.setText(gameMoney);
		resetBackground(btnMobile, btnTelecom, btnUnion);
		PayByMobile();

	}

	@Override
	public void onDestroy() {
		// The pay dialog is dismissed before the fragment is torn down.
		if (payDialog != null)
			payDialog.dismiss();
		super.onDestroy();

	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Each time the fragment becomes visible, it reselects mobile and reloads its data;
		// currentAmount is left as it was.
		if (!isHidden()) {
			PayByMobile();
		}
	}

}
