/*
 * Links an existing account to a WeChat login by having the user type the account's password. The
 * account name and unionId come in as intent extras. On confirm, the unionId and the MD5 of the
 * password go to the server while a progress dialog tied to the task is shown. A positive reply
 * returns openId and access_token with RESULT_OK and closes the screen. A negative reply or a
 * request error shows a toast through the handler and keeps the screen open. Close and back both
 * end with RESULT_CANCELED, and the forgot-password button opens FindPwdActivity for a result.
 */
package com.zaltaro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltaro.bean.AppWXSendPwdResp;
import com.zaltaro.common.AppConfig;
import com.zaltaro.common.SecurityUtils;
import com.zaltaro.common.Utils;
import com.zaltaro.http.ApiAsyncTask;
import com.zaltaro.http.ApiRequestListener;
import com.zaltaro.http.ApiSdk;

public class WXSendPwdActivity extends BaseActivity {

	private TextView tvAccount;
	private EditText etPassword;
	private View btnConfirm,btnForgotPwd;
	private ImageView btnClose;
	private ApiAsyncTask sendPwdTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(Utils.getResourceId(this, "layout", "app_account_relate"));
		
		btnConfirm = findViewById(Utils.getResourceId(this, "id", "btn_confirm"));
		btnForgotPwd = findViewById(Utils.getResourceId(this, "id", "btn_forgot_pwd"));
		tvAccount = (TextView) findViewById(Utils.getResourceId(this, "id", "tv_account"));
		
		etPassword = (EditText) findViewById(Utils.getResourceId(this, "id", "et_password"));
		btnClose = (ImageView)findViewById(Utils.getResourceId(this, "id", "close"));
		
		final String account = getIntent().getStringExtra("account");
		tvAccount.setText("云游账号：" + account);
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				wechatLoginLKSendPwd();
			}
		});
		btnForgotPwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("account", account);
				Intent intent = new Intent(WXSendPwdActivity.this, FindPwdActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, AppSdk.FIND_PASSWORD_CODE);
			}
		});
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}
	
	/**
	 * Created during construction on the main thread, so it is bound to the main looper, and the
	 * toasts it shows run there even when failures are reported from request callbacks.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case AppConfig.FLAG_REQUEST_FAILED:
					Toast.makeText(WXSendPwdActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};
	
	private void wechatLoginLKSendPwd(){
		
		String unionId = getIntent().getStringExtra("unionId");
		// Only the MD5 digest of this text is sent, and an empty field is hashed and sent as well.
		final String password = etPassword.getText().toString();
		
		sendPwdTask = ApiSdk.get().startWXLoginSentPwd(unionId, SecurityUtils.getMD5Str(password), new ApiRequestListener() {

			@Override
			public void onSuccess(Object obj) {
				disProgress();
				AppWXSendPwdResp respBean = (AppWXSendPwdResp) obj;
				// A reply with result false counts as failure: its server message is passed to
				// requestFail with this handler, and the screen stays open for another try.
				if (!respBean.isResult()) {
					AppConfig.requestFail(respBean.getMsg(), handler);
				}else{
					Intent data = new Intent();
					data.putExtra("openId", respBean.getOpenId());
					data.putExtra("access_token", respBean.getAccessToken());
					setResult(RESULT_OK, data);
					finish();
				}
			}

			@Override
			public void onError(int statusCode) {
				disProgress();
				AppConfig.requestFail("网络好像不给力", handler);
				// Only sets the result. The activity is not finished, so the user can retry or
				// close.
				setResult(RESULT_CANCELED, null);
			}
		});
		// Runs after the request is started, and receives the task so the progress dialog is tied
		// to it. Both callbacks above dismiss it with disProgress.
		showProgress("关联中...",false,sendPwdTask);
		
	}
	
	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
	}
}
