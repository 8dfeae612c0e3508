/*
 * Lets a user set a new login password for the account passed in the "account" extra. The confirm
 * button checks both fields locally, disables itself and calls startChangeLoginPwd. The listener
 * turns the reply into one of two message codes for the handler. On success the handler stores the
 * account with the MD5 of the new password and user type "0", then finishes; on failure it shows
 * the message. In both cases it re-enables the button.
 */
package com.zaltaro.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.zaltaro.bean.AppSimpleMsg;
import com.zaltaro.common.AppConfig;
import com.zaltaro.common.SecurityUtils;
import com.zaltaro.common.Utils;
import com.zaltaro.http.ApiAsyncTask;
import com.zaltaro.http.ApiRequestListener;
import com.zaltaro.http.ApiSdk;

public class ChangePwdActivity extends BaseActivity{

	private String account;
	private EditText edtNewPwd;
	private EditText edtConfirmNewPwd;
	private Button btnConfirm;
	private ApiAsyncTask task;

	/**
	 * Message codes used only between this listener and this handler.
	 */
	private static final int FLAG_CHANGE_PWD_SUCCESS = 1;
	private static final int FLAG_CHANGE_PWD_FAILED = 2;

	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case FLAG_CHANGE_PWD_SUCCESS:
				AppConfig.showMyToast(ChangePwdActivity.this, "修改密码成功");
				// Hashes whatever the field holds when the message is handled, not a copy taken
				// when the request was sent.
				seference.saveAccount(account, SecurityUtils.getMD5Str(edtNewPwd.getText().toString()), "0");
				finish();
				break;
			case FLAG_CHANGE_PWD_FAILED:
				AppConfig.showMyToast(ChangePwdActivity.this, (String)msg.obj);
				break;
			}

			// Runs after both cases, so a failed attempt leaves the button usable again.
			btnConfirm.setEnabled(true);
			super.handleMessage(msg);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires the intent to carry extras; a missing "account" key yields an empty string.
		account = getIntent().getExtras().getString("account", "");
		setContentView(Utils.getResourceId(this, "layout", "app_change_pwd"));
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		initPage();
	}

	private void initPage() {
		edtNewPwd = (EditText)findViewById(Utils.getResourceId(this, "id", "et_new_password"));
		edtConfirmNewPwd = (EditText)findViewById(Utils.getResourceId(this, "id", "et_confirm_new_pwd"));
		edtNewPwd.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				edtNewPwd.setError(null);
				return false;
			}
		});
		edtConfirmNewPwd.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				edtConfirmNewPwd.setError(null);
				return false;
			}
		});
		btnConfirm = (Button)findViewById(Utils.getResourceId(this, "id", "btn_sure"));
		btnConfirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startHttp();
			}
		});
		findViewById(Utils.getResourceId(this, "id", "iv_close")).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void startHttp() {
		String newPwd = edtNewPwd.getText().toString();
		String confirmNewPwd = edtConfirmNewPwd.getText().toString();
		if (TextUtils.isEmpty(newPwd)) {
			AppConfig.Error(this, edtNewPwd, "不能为空");
			return;
		}
		// An empty confirmation or any mismatch, e.g. "abc123" vs "abc124", stops here before a
		// request is made.
		if (TextUtils.isEmpty(confirmNewPwd) || !newPwd.equals(confirmNewPwd)) {
			AppConfig.Error(this, edtConfirmNewPwd, "两次输入不一致");
			return;
		}
		// Disabled until the handler receives a result, which blocks repeated submits while the
		// request is pending.
		btnConfirm.setEnabled(false);
		task = ApiSdk.get().startChangeLoginPwd(account, newPwd, new ApiRequestListener() {
			@Override
			public void onSuccess(Object obj) {
				disProgress();
				AppSimpleMsg msg = (AppSimpleMsg)obj;
				if (msg.isResult()) {
					handler.sendEmptyMessage(FLAG_CHANGE_PWD_SUCCESS);
				}else {
					// Carries the server's message text to the handler for the failure toast.
					Message message = handler.obtainMessage();
					message.what = FLAG_CHANGE_PWD_FAILED;
					message.obj = msg.getMsg();
					handler.sendMessage(message);
				}
			}
			@Override
			public void onError(int errorCode) {
				disProgress();
				Message message = handler.obtainMessage();
				message.what = FLAG_CHANGE_PWD_FAILED;
				message.obj = "网络好像不太给力";
				handler.sendMessage(message);
			}
		});
		showProgress("请求中...", false, task);
	}
}
