/*
 * Runs the Yeepay tab on PayFragment's shared state. onCreateView loads the "yeepayOnekey" amount
 * list and the Yeepay rate from AppPayActivity.instance, and shows the game's amount as chosen.
 * The pay button checks currentAmount and hands confirmOrder a runnable that calls startHttp. The
 * handler receives the answer, releases the order and re-enables the button. It then either toasts
 * the failure or passes the result to YeepayOneKey.
 */
package com.zaltaro.pay.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zaltaro.activity.AppPayActivity;
import com.zaltaro.bean.AppOrder;
import com.zaltaro.common.AppConfig;
import com.zaltaro.common.Utils;
import com.zaltaro.http.ApiAsyncTask;
import com.zaltaro.http.ApiSdk;

/**
 * Yeepay tab: an amount picked from the channel's list, the confirm dialog, then
 * v1/Pay/YeepayOnekeyPay, whose page AppPayActivity.YeepayOneKey opens.
 */
public class YeepayFragment extends PayFragment implements View.OnClickListener {

	/**
	 * The whole amount row, not just its label, opens the list.
	 */
	private View selectRow;
	private Button btnPayNow;
	private AppOrder order = null;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case AppConfig.FLAG_REQUEST_FAILED:
				// The handler reads order, so it expects a click to have stored one before any
				// answer arrives.
				order.release();
				btnPayNow.setClickable(true);
				AppConfig.showToast(getActivity(), (String) msg.obj);
				break;
			case AppConfig.FLAG_YEEPAYQUICK:
				order.release();
				btnPayNow.setClickable(true);
				AppPayActivity.instance.YeepayOneKey(msg.obj);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = getActivity();
		String pkg = activity.getPackageName();
		View view = inflater.inflate(Utils.getResourceIdByName(pkg, "layout", "app_yeepay_main"), null);
		selectRow = view.findViewById(Utils.getResourceIdByName(pkg, "id", "app_pay_aby_select_amount"));
		tvSelectAmount = (TextView) view.findViewById(Utils.getResourceIdByName(pkg, "id", "app_select_amount"));
		displayAmount = (TextView) view.findViewById(Utils.getResourceIdByName(pkg, "id", "displayAmount"));
		tvGameMoney = (TextView) view.findViewById(Utils.getResourceIdByName(pkg, "id", "tv_game_money"));
		btnPayNow = (Button) view.findViewById(Utils.getResourceIdByName(pkg, "id", "pay_now"));
		selectRow.setOnClickListener(this);
		btnPayNow.setOnClickListener(this);
		// The list is keyed "yeepayOnekey", while the rate uses PAYCHANEL_YEEPAY.
		if (AppPayActivity.instance.cardValue.get("yeepayOnekey") != null) {
			dataList = AppPayActivity.instance.cardValue.get("yeepayOnekey");
		}
		rate = AppPayActivity.instance.chargeList.get(AppPayActivity.PAYCHANEL_YEEPAY);
		// The game's amount is chosen at first; the list offers the channel's others.
		tvSelectAmount.setText(amount + "元");
		// Example: amount "50" with multiple 10 and rate 1.0 shows 500; amount must parse as a
		// long.
		showAmount(displayAmount, (long) (Long.parseLong(amount) * multiple * rate));
		tvGameMoney.setText(gameMoney);
		return view;
	}

	@Override
	public void onClick(View v) {
		// Views are matched by reference, unlike the WeChat tab's id checks.
		if (v == selectRow) {
			showSelect();
		} else if (v == btnPayNow) {
			// Empty, zero and over-limit amounts all get the same pick-an-amount toast. Testing
			// for empty first keeps parseLong off an empty string.
			if (currentAmount.equals("") || Long.parseLong(currentAmount) == 0 || isOverMax(currentAmount)) {
				AppConfig.showToast(activity, "请选择金额");
				return;
			}
			AppOrder tmpOrder = confirmOrder(btnPayNow, new Runnable() {
				@Override
				public void run() {
					startHttp();
				}
			});
			if (tmpOrder != null) {
				order = tmpOrder;
			}
		}
	}

	private void startHttp() {
		// subject and type come from PayFragment; the answer posts FLAG_YEEPAYQUICK to the
		// handler.
		ApiAsyncTask task = ApiSdk.get().startPayWithYeepayOneKey(activity, order.getClientOrderId(),
				order.getAmount(), subject, type, payAnswer(handler, AppConfig.FLAG_YEEPAYQUICK));
		showProgress("请求中", false, task);
	}
}
