/*
 * Turns the current account into a named account with a chosen account name, password and
 * nickname, optionally showing a tips layout first. Either path ends in initPage plus a nickname
 * request whose reply pre-fills the nickname field. Both network requests report through listener
 * callbacks that post messages to the handler, which dispatches by message code to detailData,
 * detailNicknameData or a failure toast. On a successful bind, the previously stored account is
 * removed, the new name and MD5 password are saved to both AppConfig and Seference, and the
 * activity finishes with RESULT_OK and result extras.
 */
package com.zaltaro.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zaltaro.bean.BindMsg;
import com.zaltaro.bean.NicknameMsg;
import com.zaltaro.common.AppConfig;
import com.zaltaro.common.SecurityUtils;
import com.zaltaro.common.Seference;
import com.zaltaro.common.Utils;
import com.zaltaro.http.ApiAsyncTask;
import com.zaltaro.http.ApiRequestListener;
import com.zaltaro.http.ApiSdk;

public class BindAccountActivity extends BaseActivity implements OnClickListener {
	/**
	 * Null until initPage runs, so verify and detailData depend on the bind layout having been set
	 * up.
	 */
	public EditText userName, userPwd,nickname;
	private ImageButton ibChoose,ibCancel,ibDice;
	private LinearLayout rulesLayout;
	private Button btnBecome;
	private ApiAsyncTask task;
	private ApiAsyncTask taskNickname;
	/**
	 * Created on the main thread during construction, so every result branch below runs there even
	 * though the listener callbacks only post messages.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case AppConfig.FLAG_REQUEST_SUCCESS:
				detailData(msg.obj);
				break;
			case AppConfig.FLAG_REQUEST_FAILED:
				AppConfig.showToast(BindAccountActivity.this, (String) msg.obj);
				break;
			case AppConfig.FLAG_GET_NICKNAME_SUCCESS:
				detailNicknameData(msg.obj);
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
                LayoutParams.FLAG_FULLSCREEN);
		overridePendingTransition(Utils.getResourceIdByName(getPackageName(), "anim", "slide_in_left"),
				Utils.getResourceIdByName(getPackageName(), "anim", "slide_out_right"));
		// Defaults to false when the extra is absent, which opens the bind form directly.
		boolean showTips = getIntent().getBooleanExtra("showTips", false);
		if (showTips) {
			setContentView(Utils.getResourceIdByName(getPackageName(), "layout", "app_login_warm_tips"));
			initPageTips();
		}else {
			setContentView(Utils.getResourceIdByName(getPackageName(), "layout", "bind_account"));
			initPage();
			// Requests a suggested nickname right away so the field is filled before the user
			// types.
			startHttpNickname();
		}
	}

	private void initPageTips() {
		// These locals shadow the fields, so the fields stay null while only the tips layout is
		// shown.
		ImageButton ibCancel = (ImageButton)findViewById(Utils.getResourceIdByName(getPackageName(), "id", "ib_close"));
		Button btnBecome = (Button)findViewById(Utils.getResourceIdByName(getPackageName(), "id", "btn_become_formal"));
		ibCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnBecome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Replaces the tips layout in place; initPage must follow, because it looks up
				// views in the newly set layout.
				setContentView(Utils.getResourceIdByName(getPackageName(), "layout", "bind_account"));
				initPage();
				startHttpNickname();
			}
		});
	}

	private void initPage() {
		ibCancel = (ImageButton) findViewById(Utils.getResourceIdByName(getPackageName(), "id", "ib_close"));
		userName = (EditText) findViewById(Utils.getResourceIdByName(getPackageName(), "id", "et_account"));
		userName.requestFocus();
		userPwd = (EditText) findViewById(Utils.getResourceIdByName(getPackageName(), "id", "et_pwd"));
		nickname = (EditText) findViewById(Utils.getResourceIdByName(getPackageName(), "id", "et_nickname"));
		ibDice = (ImageButton) findViewById(Utils.getResourceIdByName(getPackageName(), "id", "ib_dice"));
		rulesLayout = (LinearLayout) findViewById(Utils.getResourceIdByName(getPackageName(), "id", "ll_provision_rules"));
		ibChoose = (ImageButton) findViewById(Utils.getResourceIdByName(getPackageName(), "id", "ib_choose"));
		btnBecome = (Button) findViewById(Utils.getResourceIdByName(getPackageName(), "id", "btn_become_formal"));
		btnBecome.setOnClickListener(this);
		ibCancel.setOnClickListener(this);
		rulesLayout.setOnClickListener(this);
		ibDice.setOnClickListener(this);
		// The terms box starts as accepted; clicking the rules row toggles it in onClick.
		ibChoose.setSelected(true);
		userName.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Clears any error set by verify once the user touches the field; returning false
				// lets normal focus and typing go ahead.
				userName.setError(null);
				return false;
			}
		});
		userPwd.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				userPwd.setError(null);
				return false;
			}
		});
		nickname.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				nickname.setError(null);
				return false;
			}
		});

	}

	/**
	 * Checks the account, then the password, then the nickname, then the terms box, stopping at
	 * the first failure, so only one error shows at a time. Text equal to the word "null" counts
	 * as empty. Worked limits: the account may be 4 to 12 characters ("ab12" passes, "ab1" fails),
	 * the password 6 to 18, and the nickname at most 16 as counted by String.length.
	 */
	private boolean verify() {
		boolean result = false;
		if ((userName.getText() != null && !userName.getText().toString().equals("null") && !userName.getText()
				.toString().equals(""))) {
			if(!isLetterOrDigit(userName.getText().toString())){
				AppConfig.Error(this, userName, "账号只能包含英文和数字");
			}else if(userName.getText().toString().length()< 4){
				AppConfig.Error(this, userName, "账号长度需要大于4位");
			}else if(userName.getText().toString().length()> 12){
				AppConfig.Error(this, userName, "账号长度不能超过12位");
			}else{
				if (userPwd.getText() != null && !userPwd.getText().toString().equals("null") && !userPwd.getText()
						.toString().equals("")) {
					if(!isLetterOrDigit(userPwd.getText().toString())){
						AppConfig.Error(this, userPwd, "密码只能包含英文和数字");
					}else if( userPwd.getText().toString().length()<6){
						AppConfig.Error(this, userPwd, "密码长度需要大于6位");
					}else if(userPwd.getText().toString().length()> 18){
						AppConfig.Error(this, userPwd, "密码长度不能超过18位");
					}else{
						if(nickname.getText() != null && !nickname.getText().toString().equals("null")
								&& !nickname.getText().toString().equals("")){
							if(nickname.getText().toString().length()> 16){
								AppConfig.Error(this, nickname, "昵称长度不能超过16个字符(8个汉字)");
							}else{
								if (!ibChoose.isSelected()) {
									Toast.makeText(this, "请您同意示例科技《用户服务条款》及《用户守则》", Toast.LENGTH_SHORT).show();
								} else {
									result = true;
								}
							}
						}else{
							AppConfig.Error(this, nickname, "输入昵称");
						}
					}
				} else {
					AppConfig.Error(this, userPwd, "输入密码");
				}
			}
		} else {
			AppConfig.Error(this, userName, "输入账号");
		}
		return result;
	}

	/**
	 * Returns true for an empty string. Character.isLetterOrDigit accepts letters from any script,
	 * not only Latin ones.
	 */
	private boolean isLetterOrDigit(String str){
		boolean result = true;
		for(int i = 0; i < str.length(); i++){
			if(!Character.isLetterOrDigit(str.charAt(i))){
				result = false;
				break;
			}
		}
		return result;
	}

	/**
	 * Uses separate ifs rather than else branches; each one re-resolves its view id by name on
	 * every click.
	 */
	public void onClick(View v) {
		if (v.getId() == Utils.getResourceIdByName(getPackageName(), "id", "btn_become_formal")) {
			// The request starts only if verify passes; otherwise verify has already shown the
			// error.
			if (verify()) {
				startHttp(userName.getText().toString(), userPwd.getText().toString(), nickname.getText().toString());
			}
		}
		if (v.getId() == Utils.getResourceIdByName(getPackageName(), "id", "ll_provision_rules")) {
			if (ibChoose.isSelected()) {
				ibChoose.setBackgroundResource(Utils.getResourceIdByName(getPackageName(), "drawable", "not_choose"));
				ibChoose.setSelected(false);
			} else {
				ibChoose.setBackgroundResource(Utils.getResourceIdByName(getPackageName(), "drawable", "choose2"));
				ibChoose.setSelected(true);
			}
		}
		if (v.getId() == Utils.getResourceIdByName(getPackageName(), "id", "ib_dice")) {
			startHttpNickname();
		}
		if (v.getId() == Utils.getResourceIdByName(getPackageName(), "id", "ib_close")) {
			finish();
		}
	}

	/**
	 * Both callbacks dismiss the progress dialog first, then pass the result or a fixed
	 * network-error text to the handler.
	 */
	private void startHttp(String user, String pwd,String nickname) {
		task = ApiSdk.get().startBindAccount(user, pwd,nickname, new ApiRequestListener() {
			public void onSuccess(Object object) {
				disProgress();
				AppConfig.requestSuccess(object, handler, AppConfig.FLAG_REQUEST_SUCCESS);
			}

			@Override
			public void onError(int errorCode) {
				disProgress();
				AppConfig.requestFail("网络好像不太给力", handler);
			}
		});
		// The task is handed to showProgress after the request has been started.
		showProgress("请稍后", true, task);
	}

	private void startHttpNickname() {
		taskNickname = ApiSdk.get().startGetNickname(new ApiRequestListener() {
			public void onSuccess(Object object) {
				disProgress();
				AppConfig.requestSuccess(object, handler, AppConfig.FLAG_GET_NICKNAME_SUCCESS);
			}

			@Override
			public void onError(int errorCode) {
				disProgress();
				AppConfig.requestFail("网络好像不太给力", handler);
			}
		});
		showProgress("请稍后", true, taskNickname);
	}

	private void detailData(Object object) {
		try {
			BindMsg msg = (BindMsg) object;
			// Success requires both the result flag and a return code of 0; anything else shows
			// the server message.
			if (msg.isResult() && msg.getRetCode() == 0) {
				AppConfig.showToast(this, "恭喜" + userName.getText().toString() + "绑定成功！");
				Seference seference = new Seference(this);
				// Removes the stored entry for the account that was logged in before, so the new
				// name replaces it instead of sitting beside it.
				seference.deleteAccount(AppConfig.getInstance().loginMap.get("user"));
				// The user type is set before saveMap and saveAccount, because both read it back
				// with getUserType.
				AppConfig.getInstance().setUserType("0");
				AppConfig.getInstance().saveMap(userName.getText().toString(),
						SecurityUtils.getMD5Str(userPwd.getText().toString()),
						AppConfig.getInstance().getUserType());
				seference.saveAccount(userName.getText().toString(),
						SecurityUtils.getMD5Str(userPwd.getText().toString()),
						AppConfig.getInstance().getUserType());
				Intent intent = new Intent();
				intent.putExtra("result", "success");
				intent.putExtra("msg", "绑定成功。");
				intent.putExtra("userName", userName.getText().toString());
				intent.putExtra("nickname", nickname.getText().toString());
				setResult(Activity.RESULT_OK, intent);
				finish();
			} else {
				AppConfig.showToast(this, msg.getMsg());
				// Sets a failure result but does not finish, so the form stays open for another
				// attempt.
				setResult(-111);
			}
		} catch (Exception e) {
			e.printStackTrace();
			setResult(-111);
		}
	}

	private void detailNicknameData(Object object) {
		try {
			NicknameMsg msg = (NicknameMsg) object;
			// On failure the nickname field keeps its current text.
			if (msg.isResult()) {
				nickname.setText(msg.getNickName());
			} else {
				AppConfig.showToast(this, msg.getRetMsg());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
