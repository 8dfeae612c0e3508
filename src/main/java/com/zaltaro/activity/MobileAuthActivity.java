/*
 * SMS phone-authentication screen that returns its outcome to the caller. When launched with
 * "Tips" true, it first shows a reminder panel, unless the user opted out; the opt-out is stored
 * per access token in SharedPreferences, and opting out cancels at once. Otherwise, or after
 * "supplement now", it shows the phone-and-code form. Get-code validates the number, locks the
 * button and requests an SMS; the reply passes through the handler, which starts the same kind of
 * 60-second tick-thread countdown. Confirm validates the number and code, submits them, and the
 * reply becomes a result Intent through callBack, which finishes the activity.
 */
package com.zaltaro.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zaltaro.bean.AppSimpleMsg;
import com.zaltaro.common.AppConfig;
import com.zaltaro.common.Utils;
import com.zaltaro.http.ApiRequestListener;
import com.zaltaro.http.ApiSdk;

/**
 * "短信验证码"页面
 * 
 */
public class MobileAuthActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout remindLayout;// 点击“不再提醒”，勾选框
	private ImageButton ibChoose;// 符号√
	private ImageButton ibTipsClose;// 关闭键
	private Button btnSupplement;
	private EditText etPhoneNumber;// 手机号码
	private EditText etVerificationCode;// 验证码
	private ImageView ibClose;// 面板关闭键
	private Button btnCode;// 获取验证码键
	private Button btnSure;// 确认键
	private String phoneNumber;
	private String verificationCode;
	/**
	 * Codes for the request listeners' replies; FLAG_WAIT and FLAG_REQUEST_FAILED come from
	 * AppConfig.
	 */
	private static final int GET_VERIFICATION_CODE = 1;
	private static final int LK_AUTHEN = 2;
	/**
	 * SharedPreferences file that holds one "show the reminder" boolean per access token.
	 */
	private String fileName = "phone_authen_record";
	/**
	 * Set to true again before each code request; cleared when the countdown reaches zero and in
	 * onDestroy.
	 */
	private boolean countDownFlag = true;
	private int seconds = 0;
	// Numbers the tick threads: one still asleep when the next countdown starts ends instead of ticking too.
	private int countDownRun;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case AppConfig.FLAG_REQUEST_FAILED:
				AppConfig.showToast(MobileAuthActivity.this, (String) msg.obj);
				// Lets the user ask for a code again after a failed request.
				btnCode.setClickable(true);
				break;
			// Example: seconds 0 shows "60 秒"; at 60 the button is clickable again and clearing
			// countDownFlag stops the tick thread.
			case AppConfig.FLAG_WAIT:
				// 倒计时刷新
				if (btnCode != null) {
					int currentTime = 60 - seconds;
					if (currentTime == 0) {
						btnCode.setClickable(true);
						countDownFlag = false;
						btnCode.setText("获取验证码");
						btnCode.setTextColor(getResources().getColor(Utils.getResourceIdByName(getPackageName(), "color", "text_color_white")));
						seconds = 0;
						break;
					} else {
						btnCode.setText(currentTime + " 秒");
						btnCode.setTextColor(getResources().getColor(Utils.getResourceIdByName(getPackageName(), "color", "verification_code_btn_pressed")));
					}
				}
				seconds++;
				break;
			// obj is the raw server reply to the send-code request.
			case GET_VERIFICATION_CODE:
				detailCode(msg.obj);
				break;
			case LK_AUTHEN:
				detailAuthen(msg.obj);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * requestWindowFeature must come before every setContentView call below.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		overridePendingTransition(Utils.getResourceIdByName(getPackageName(), "anim", "slide_in_left"),
				Utils.getResourceIdByName(getPackageName(), "anim", "slide_out_right"));
		// Extras must be present; a missing "Tips" key reads as false and goes straight to the
		// form.
		if (getIntent().getExtras().getBoolean("Tips")) {
			if (canShowView()) {
				setContentView(Utils.getResourceIdByName(getPackageName(), "layout", "account_information_supplement"));
				initPageWithTips();
			} else {
				// The user opted out, so "cancel" is returned at once without any layout being
				// shown.
				callBack("cancel", "登录时不再提醒");
			}
		} else {
			setContentView(Utils.getResourceIdByName(getPackageName(), "layout", "account_authenticate"));
			initPage();
		}
	}

	private void initPageWithTips() {
		ibTipsClose = (ImageButton) findViewById(Utils.getResourceIdByName(getPackageName(), "id", "ib_close"));
		btnSupplement = (Button) findViewById(Utils.getResourceIdByName(getPackageName(), "id", "btn_supplement_now"));
		remindLayout = (LinearLayout) findViewById(Utils.getResourceIdByName(getPackageName(), "id", "ll_remind_again"));
		ibChoose = (ImageButton) findViewById(Utils.getResourceIdByName(getPackageName(), "id", "ib_choose"));
		// The checkbox always starts unchecked, whatever is stored.
		ibChoose.setSelected(false);
		ibTipsClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callBack("cancel", "cancel");
			}
		});
		btnSupplement.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Swaps to the form within this activity; initPage must follow setContentView so
				// its findViewById calls find the new views.
				setContentView(Utils.getResourceIdByName(getPackageName(), "layout", "account_authenticate"));
				initPage();
			}
		});
		remindLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap toggles the check mark and stores the inverse: checked means "don't
				// show again", so false is written.
				if (ibChoose.isSelected()) {
					ibChoose.setBackgroundResource(Utils.getResourceIdByName(getPackageName(), "drawable", "not_choose"));
					ibChoose.setSelected(false);
					setCanShowView(true);
				} else {
					ibChoose.setBackgroundResource(Utils.getResourceIdByName(getPackageName(), "drawable", "choose2"));
					ibChoose.setSelected(true);
					setCanShowView(false);
				}
			}
		});
	}

	private void initPage() {
		etPhoneNumber = (EditText) findViewById(Utils.getResourceIdByName(getPackageName(), "id", "et_phone_number"));
		etVerificationCode = (EditText) findViewById(Utils.getResourceIdByName(getPackageName(), "id", "et_verification_code"));
		ibClose = (ImageView) findViewById(Utils.getResourceIdByName(getPackageName(), "id", "iv_close"));
		btnCode = (Button) findViewById(Utils.getResourceIdByName(getPackageName(), "id", "btn_get_verification_code"));
		btnSure = (Button) findViewById(Utils.getResourceIdByName(getPackageName(), "id", "btn_sure"));
		ibClose.setOnClickListener(this);
		btnCode.setOnClickListener(this);
		btnSure.setOnClickListener(this);
	}

	private boolean canShowView() {
		// Keyed by the current access token, so the opt-out holds only for that token; an unknown
		// token defaults to showing the panel.
		return getSharedPreferences(fileName, Context.MODE_PRIVATE).getBoolean(AppConfig.getInstance().getAccess_token(), true);
	}

	private void setCanShowView(boolean canShow) {
		SharedPreferences.Editor editor = getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
		editor.putBoolean(AppConfig.getInstance().getAccess_token(), canShow);
		// commit() writes synchronously, so the choice is stored before the user leaves.
		editor.commit();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == ibClose.getId()) {
			callBack("cancel", "cancel");
		}
		// The number is validated first; only then is the button locked and recoloured, until the
		// reply fails or the countdown ends.
		if (id == btnCode.getId()) {
			phoneNumber = etPhoneNumber.getText().toString();
			if (verifyMobileNo()) {
				countDownFlag = true;
				btnCode.setClickable(false);
				btnCode.setTextColor(getResources().getColor(Utils.getResourceIdByName(getPackageName(), "color", "verification_code_btn_pressed")));
				sendLKAuthenCodeMsg();
			}
		}
		if (id == btnSure.getId()) {
			phoneNumber = etPhoneNumber.getText().toString();
			verificationCode = etVerificationCode.getText().toString();
			if (verifyMobileNo()) {
				// An empty code only shows a toast; no request is sent.
				if (etVerificationCode.getText().toString().equals("")) {
					Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
				} else {
					LKAuthen();
				}
			}
		}
	}

	/**
	 * 返回
	 * 
	 * @param result
	 *            结果，为success/fail/cancel之一
	 * @param msg
	 *            提示信息
	 */
	private void callBack(String result, String msg) {
		Intent intent = new Intent();
		intent.putExtra("result", result);
		intent.putExtra("msg", msg);
		// RESULT_OK is set for every outcome; callers tell success, fail and cancel apart by the
		// "result" extra.
		setResult(RESULT_OK, intent);
		this.finish();
	}

	private void detailCode(Object obj) {
		AppSimpleMsg msg = (AppSimpleMsg) obj;
		// On success the countdown starts; on failure the button is restored at once so the user
		// can retry.
		if (msg.isResult()) {
			Toast.makeText(this, "验证码已发送", Toast.LENGTH_SHORT).show();
			Log.i("MobileAuthActivity_detailCode", "if");
			sendMsg();
		} else {
			Log.i("MobileAuthActivity_detailCode", "else");
			Toast.makeText(this, msg.getMsg(), Toast.LENGTH_SHORT).show();
			btnCode.setClickable(true);
			btnCode.setTextColor(getResources().getColor(Utils.getResourceIdByName(getPackageName(), "color", "text_color_white")));
		}
	}

	/**
	 * 用来接收服务器信息，并进行解析。
	 * 
	 * @param obj
	 *            服务器回传数据
	 */
	private void detailAuthen(Object obj) {
		AppSimpleMsg msg = (AppSimpleMsg) obj;
		// Either way the screen closes, returning "success" or "fail" with the server's message.
		if (msg.isResult()) {
			Toast.makeText(this, msg.getMsg(), Toast.LENGTH_SHORT).show();
			callBack("success", msg.getMsg());
		} else {
			Toast.makeText(this, msg.getMsg(), Toast.LENGTH_SHORT).show();
			callBack("fail", msg.getMsg());
		}
	}

	/**
	 * 发送请求“发送短信验证码”
	 */
	private void sendLKAuthenCodeMsg() {
		// No progress dialog is shown; the raw reply is posted as GET_VERIFICATION_CODE for
		// detailCode.
		ApiSdk.get().startLKAuthenDownMessage(phoneNumber, new ApiRequestListener() {

			@Override
			public void onSuccess(Object obj) {
				android.os.Message msg = new android.os.Message();
				msg.what = GET_VERIFICATION_CODE;
				msg.obj = obj;
				handler.sendMessage(msg);
			}

			@Override
			public void onError(int statusCode) {
				// A network failure goes through requestFail, whose handler case makes the button
				// clickable again.
				AppConfig.requestFail("网络好像不太给力", handler);
			}
		});
	}

	/**
	 * 发送请求“确认短信验证码”
	 */
	private void LKAuthen() {
		// The reply is posted as LK_AUTHEN for detailAuthen; on a network error the screen stays
		// open.
		ApiSdk.get().startLKAuthenByDownMessage(phoneNumber, verificationCode, new ApiRequestListener() {

			@Override
			public void onSuccess(Object obj) {
				android.os.Message msg = new android.os.Message();
				msg.what = LK_AUTHEN;
				msg.obj = obj;
				handler.sendMessage(msg);
			}

			@Override
			public void onError(int statusCode) {
				AppConfig.requestFail("网络好像不太给力", handler);
			}
		});
	}

	/**
	 * 校验手机号是否合法
	 */
	private boolean verifyMobileNo() {
		boolean result = false;
		// Checks run in order: empty, then format through Utils.isMobileNoValid, each with its own
		// toast; only a number passing both gives true.
		if (TextUtils.isEmpty(phoneNumber)) {
			Toast.makeText(this, "电话号码不能为空", Toast.LENGTH_SHORT).show();
		} else if (!Utils.isMobileNoValid(phoneNumber)) {
			Toast.makeText(this, "电话号码格式不正确", Toast.LENGTH_SHORT).show();
		} else {
			result = true;
		}
		return result;
	}

	private void sendMsg() {
		// Same run-number guard as elsewhere: an older tick thread exits rather than ticking
		// alongside the new one.
		final int thisRun = ++countDownRun;
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (countDownFlag && thisRun == countDownRun) {
					MobileAuthActivity.this.handler.sendEmptyMessage(AppConfig.FLAG_WAIT);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	@Override
	public void onDestroy() {
		// Stops the tick thread on its next pass.
		countDownFlag = false;
		super.onDestroy();
	}

}
