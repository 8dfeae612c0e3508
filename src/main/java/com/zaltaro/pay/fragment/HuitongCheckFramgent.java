/*
 * Verifies a phone payment with a code sent by SMS. Tapping the get-code button requests a code,
 * starts a 60-second countdown on a Timer, and registers an SmsObserver that types the received
 * code into the code field. Tapping confirm either sends the "Mobile" request with phone, amount
 * and payType, or posts the phone, the code and the orderId saved from the get-code reply. Timer
 * ticks and request replies reach the views only through handler, whose FLAG_COUNTDOWN_END case
 * cancels the running countdown and re-enables the button. onDestroy cancels the Timer and
 * unregisters the observer.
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
import android.widget.LinearLayout;

import com.zaltaro.activity.AppPayActivity;
import com.zaltaro.bean.AppHTGetCode;
import com.zaltaro.common.AppConfig;
import com.zaltaro.common.SIMCardInfo;
import com.zaltaro.common.SmsObserver;
import com.zaltaro.common.Utils;
import com.zaltaro.http.ApiAsyncTask;
import com.zaltaro.http.ApiRequestListener;
import com.zaltaro.http.ApiSdk;

import java.util.Timer;
import java.util.TimerTask;

public class HuitongCheckFramgent extends PayFragment implements
		View.OnClickListener {

	private static final int FLAG_COUNTDOWN = 30;
	private static final int FLAG_COUNTDOWN_END = 31;
	private EditText edtPhone;
	private EditText edtCode;
	private Button btnGetCode;
	private Button btnConfirm;
	private ApiAsyncTask task;
	private String orderId = "";
	private SmsObserver observer = null;
	private Timer codeCountDown = null;
	private CountDownTask countDownTask = null;
	/**
	 * Seconds left on the countdown. CountDownTask writes it on the Timer thread, and the handler
	 * reads it on its own thread to set the button text.
	 */
	private int countDownTime = 60;
	private boolean countingDown = false;
	private LinearLayout lyCheckLine2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View mainView = inflater.inflate(Utils.getResourceIdByName(getActivity()
				.getPackageName(), "layout", "app_huitong_code"), null);
		
		initPage(mainView);

		// For "Mobile" the check_line2 row is hidden, and confirm later takes the startGetCodeYD
		// path instead of posting a code.
		if (getArguments().getString("provider").equals("Mobile")) {
			lyCheckLine2.setVisibility(View.GONE);
		}
		return mainView;
	}

	private void initPage(View view) {
		lyCheckLine2 = (LinearLayout) view.findViewById(Utils.getResourceIdByName(
				getActivity().getPackageName(), "id", "check_line2"));
		edtPhone = (EditText) view.findViewById(Utils.getResourceIdByName(
				getActivity().getPackageName(), "id", "edt_phone"));
		edtCode = (EditText) view.findViewById(Utils.getResourceIdByName(
				getActivity().getPackageName(), "id", "edt_code"));
		btnGetCode = (Button) view.findViewById(Utils.getResourceIdByName(
				getActivity().getPackageName(), "id", "btn_get_code"));
		btnConfirm = (Button) view.findViewById(Utils.getResourceIdByName(
				getActivity().getPackageName(), "id", "btn_confirm"));
		edtPhone.requestFocus();
		btnConfirm.setOnClickListener(this);
		btnGetCode.setOnClickListener(this);
		// One Timer serves every countdown. Each tap schedules a new CountDownTask on it, and
		// onDestroy cancels it.
		codeCountDown = new Timer();
		String phone = new SIMCardInfo(getActivity()).getNativePhoneNumberNo86();
		if (phone.length() > 0) {
			edtPhone.setText(phone);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == Utils.getResourceIdByName(getActivity().getPackageName(),
				"id", "btn_get_code")) {
			startGetCode();
			countDownTime = 60;
			countingDown = true;
			countDownTask = new CountDownTask();
			// The first tick comes after 1000 ms and then one every 1000 ms. Sixty ticks take
			// countDownTime from 60 to 0, and the 61st tick sends FLAG_COUNTDOWN_END and cancels
			// the task.
			codeCountDown.schedule(countDownTask, 1000, 1000);
			btnGetCode.setText(countDownTime + "s");
			btnGetCode.setEnabled(false);
			// fills in the verification code once it arrives by SMS
			if (observer != null) {
				// Removing the previous observer before replacing the field keeps only one
				// observer registered.
				getActivity().getContentResolver().unregisterContentObserver(observer);
			}
			observer = new SmsObserver(getActivity(), getArguments().getString("provider"), new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case SmsObserver.NEW_SMS:
						
						String smsCode = (String)msg.obj;
						
						edtCode.setText(smsCode);

						// An empty code leaves the observer registered, so a later SMS can still
						// fill the field.
						if (smsCode.length() > 0) {
							getActivity().getContentResolver().unregisterContentObserver(observer);							
						}

						break;
					}
					super.handleMessage(msg);
				}
			});
			getActivity().getContentResolver().registerContentObserver(
					SmsObserver.SMS_INBOX, true, observer);
		} else if (v.getId() == Utils.getResourceIdByName(getActivity()
				.getPackageName(), "id", "btn_confirm")) {
			if (getArguments().getString("provider").equals("Mobile")) {
				startGetCodeYD();
			} else {
				startPostCode();
			}
		}
	}

	private void startGetCodeYD() {
		String amount = getArguments().getString("amount");
		String payType = getArguments().getString("payType");
		// type is inherited from PayFragment. The reply goes to the handler's success case, which
		// passes it to AppPayActivity.instance.mobileCheck when isResult is true and shows its
		// message otherwise.
		task = ApiSdk.get().startHuiTongGetCodeYD(edtPhone.getText()
				.toString(), amount, type, payType, new ApiRequestListener() {

			@Override
			public void onSuccess(Object object) {
				AppConfig.requestSuccess(object, handler, AppConfig.FLAG_REQUEST_SUCCESS);
			}

			@Override
			public void onError(int statusCode) {
				AppConfig.requestFail("请求失败", handler);
			}
		});
	}

	private void startGetCode() {
		String amount = getArguments().getString("amount");
		String payType = getArguments().getString("payType");
		task = ApiSdk.get().startHuiTongGetCode(edtPhone.getText().toString(),
				amount, type, payType, new ApiRequestListener() {

					@Override
					public void onSuccess(Object object) {
						AppHTGetCode reply = (AppHTGetCode) object;
						if (reply.isResult()) {
							// A successful reply only stores orderId for startPostCode and sends
							// nothing to the handler. A rejected reply goes to the success case,
							// whose isResult check shows its message.
							orderId = reply.getOrderId();
						} else {
							AppConfig.requestSuccess(object, handler, AppConfig.FLAG_REQUEST_SUCCESS);
						}
					}

					@Override
					public void onError(int statusCode) {
						AppConfig.requestFail("请求失败", handler);
						// Also ends the countdown, so the user can tap get-code again at once
						// after a failed request.
						Message message = new Message();
						message.what = FLAG_COUNTDOWN_END;
						handler.sendMessage(message);
					}
				});
	}

	private void startPostCode() {
		// Ends the countdown before posting, which restores and re-enables the get-code button.
		Message message = new Message();
		message.what = FLAG_COUNTDOWN_END;
		handler.sendMessage(message);
		task = ApiSdk.get().startHuiTongPostCode(orderId,
				edtPhone.getText().toString(), edtCode.getText().toString(),
				new ApiRequestListener() {

					@Override
					public void onSuccess(Object object) {

						// 16 is the handler case that receives the post-code reply.
						AppConfig.requestSuccess(object, handler, 16);
					}

					@Override
					public void onError(int statusCode) {
						AppConfig.requestFail("请求失败", handler);
					}
				});
	}

	private class CountDownTask extends TimerTask {

		@Override
		public void run() {
			// Runs on the Timer thread, so it only changes countDownTime and posts messages. The
			// handler sets the button text.
			if (countingDown && countDownTime > 0) {
				countDownTime--;
				Message msg = new Message();
				msg.what = FLAG_COUNTDOWN;
				handler.sendMessage(msg);
			} else {
				Message msg = new Message();
				msg.what = FLAG_COUNTDOWN_END;
				handler.sendMessage(msg);
				cancel();
			}
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case AppConfig.FLAG_REQUEST_SUCCESS:
				AppHTGetCode code = (AppHTGetCode) msg.obj;
				if (code.isResult()){
					AppPayActivity.instance.mobileCheck(msg.obj);
				} else {
					AppConfig.showToast(getActivity(), code.getMsg());
				}
				break;

			case AppConfig.FLAG_REQUEST_FAILED:
				AppConfig.showToast(getActivity(), (String) msg.obj);
				break;

			case FLAG_COUNTDOWN:
				btnGetCode.setText(countDownTime + "s");
				break;

			case FLAG_COUNTDOWN_END:
				// Ends the running countdown too, when it ends early, so a new one runs alone.
				if (countDownTask != null) {
					countDownTask.cancel();
				}
				btnGetCode.setText("重新获取");
				btnGetCode.setEnabled(true);
				break;

			case 16:
				AppHTGetCode codePost = (AppHTGetCode) msg.obj;
				// Passes the reply's message to waitOnResume with FLAG_DISPLAY_TIPS and the status
				// "success".
				AppPayActivity.instance.waitOnResume(AppConfig.FLAG_DISPLAY_TIPS, "success", codePost.getMsg(), true);
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onDestroy() {
		codeCountDown.cancel();
		if (observer != null) {
			getActivity().getContentResolver().unregisterContentObserver(observer);
		}
		super.onDestroy();
	}

}
