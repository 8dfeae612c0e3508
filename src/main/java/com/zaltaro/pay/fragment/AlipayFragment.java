/*
 * Runs the Alipay tab of AppPayActivity. onCreateView finds the views, loads the preset amounts
 * and rate, and keeps the shown game money in step with the typed amount. The pay button checks
 * the amount and calls confirmOrder with a Runnable that runs startHttp; the order it returns is
 * kept in the order field. The request's answer arrives at handler, which frees that order, resets
 * the view, then shows an error toast or passes the reply on to AlipayWap. The typed or picked
 * amount is shared between the text watcher and onClick through currentAmount.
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
import com.zaltaro.bean.AppOrder;
import com.zaltaro.common.AppConfig;
import com.zaltaro.common.Utils;
import com.zaltaro.http.ApiAsyncTask;
import com.zaltaro.http.ApiSdk;

import java.util.List;

/**
 * Alipay tab: an amount typed or picked, the confirm dialog, then v1/Pay/AlipayQuickWap, whose
 * page AppPayActivity.AlipayWap opens. That call carries no coupon, so the coupon row is hidden.
 */
public class AlipayFragment extends PayFragment implements View.OnClickListener {

	private Button btnPayNow;
	private AppOrder order = null;

	/**
	 * Handles the message codes that payAnswer is given in startHttp; both known outcomes release
	 * order and re-enable the pay button before acting on msg.obj.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case AppConfig.FLAG_REQUEST_FAILED:
				order.release();
				resetView();
				AppConfig.showToast(getActivity(), (String) msg.obj);
				break;
			case AppConfig.FLAG_ALIPAYWAP:
				order.release();
				resetView();
				// msg.obj is handed over untouched; AlipayWap opens the pay page from it.
				AppPayActivity.instance.AlipayWap(msg.obj);
				break;
			// Any other code is ignored, leaving the order held and the pay button as it is.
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
		initData();
		// Puts the four views into their starting state, the same call resetView makes after each
		// request.
		initView(tvSelectAmount, displayAmount, tvGameMoney, inputText);
		inputText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// A typed amount replaces a picked one, so the picker label goes back to its
				// prompt.
				tvSelectAmount.setText("选择金额");
				// Empty text or a single "0" clears currentAmount, so pressing pay then asks for
				// an amount; "00" passes this test but is caught by the zero check in onClick.
				if (s.toString().equals("") || s.toString().equals("0")) {
					currentAmount = "";
					displayAmount.setText("0");
				} else {
					currentAmount = s.toString();
					// Over the limit currentAmount keeps the typed value but displayAmount is not
					// updated, so it still shows the last accepted figure.
					if (isOverMax(currentAmount)) {
						AppConfig.Error(activity, inputText, "单笔充值不得超过5000元");
					} else {
						// Shown amount is amount × multiple × rate cut to a long, which drops any
						// fraction, e.g. 3 × 1 × 0.95 = 2.85 shows as 2.
						showAmount(displayAmount, (long) (Long.parseLong(currentAmount) * multiple * rate));
					}
				}
				// Runs on every edit, including the cleared and over-limit cases.
				tvGameMoney.setText(gameMoney);
			}
		});
		return view;
	}

	private void initData() {
		// Presets are looked up under "AlipayQuick" first, then "alipayquickwap"; when neither key
		// exists dataList keeps its inherited value.
		List<String> values = AppPayActivity.instance.cardValue.get("AlipayQuick");
		if (values == null) {
			values = AppPayActivity.instance.cardValue.get("alipayquickwap");
		}
		if (values != null) {
			dataList = values;
		}
		// This rate feeds the displayed amount in afterTextChanged.
		rate = AppPayActivity.instance.chargeList.get(AppPayActivity.PAYCHANEL_ALIPAY);
	}

	private void initPage(View v) {
		String pkg = activity.getPackageName();
		tvSelectAmount = (TextView) v.findViewById(Utils.getResourceIdByName(pkg, "id", "tv_select_money"));
		displayAmount = (TextView) v.findViewById(Utils.getResourceIdByName(pkg, "id", "displayAmount"));
		tvGameMoney = (TextView) v.findViewById(Utils.getResourceIdByName(pkg, "id", "tv_game_money"));
		inputText = (EditText) v.findViewById(Utils.getResourceIdByName(pkg, "id", "edt_intput_mount"));
		btnPayNow = (Button) v.findViewById(Utils.getResourceIdByName(pkg, "id", "pay_now"));
		v.findViewById(Utils.getResourceIdByName(pkg, "id", "ll_coupon_line")).setVisibility(View.GONE);
		v.findViewById(Utils.getResourceIdByName(pkg, "id", "tv_ext_money")).setVisibility(View.GONE);
		v.findViewById(Utils.getResourceIdByName(pkg, "id", "tv_conpous_tips")).setVisibility(View.GONE);
		tvSelectAmount.setOnClickListener(this);
		btnPayNow.setOnClickListener(this);
	}

	private void resetView() {
		btnPayNow.setClickable(true);
		initView(tvSelectAmount, displayAmount, tvGameMoney, inputText);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == tvSelectAmount.getId()) {
			showSelect();
		} else if (v.getId() == btnPayNow.getId()) {
			// Text in the box wins over a picked amount; with the box empty, currentAmount keeps
			// the picked value.
			if (!inputText.getText().toString().equals("")) {
				currentAmount = inputText.getText().toString();
			}
			// The empty test comes first so parseLong never gets ""; any all-zero number is
			// refused here too.
			if (currentAmount.equals("") || Long.parseLong(currentAmount) == 0) {
				AppConfig.showToast(activity, "请选择金额");
			} else if (isOverMax(currentAmount)) {
				AppConfig.Error(activity, inputText, "单笔充值不得超过5000元");
			} else {
				// Only a non-null return replaces order, so a null return leaves the earlier order
				// in place for handler to release.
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
	}

	/**
	 * Sends the stored order's amount with subject and type; payAnswer ties the answer to handler
	 * with FLAG_ALIPAYWAP as the success code, and the returned task goes to showProgress.
	 */
	private void startHttp() {
		ApiAsyncTask task = ApiSdk.get().startPayWithAlipay(activity, order.getAmount(), subject, type,
				payAnswer(handler, AppConfig.FLAG_ALIPAYWAP));
		showProgress("请求中", false, task);
	}
}
