/*
 * Phone-number registration screen hosted by RegisterActivity. Requesting a code validates the
 * number, disables the code button and sends the SMS request. Once the server confirms the send, a
 * background thread posts FLAG_WAIT ticks that handler turns into a 60-step countdown on the
 * button. Registering validates the phone, the password and the terms checkbox, then sends the
 * phone, password and code with a progress dialog showing. On success detailData saves the
 * account, fills the host activity's fields and opens NicknameActivity for a result.
 */
package com.zaltaro.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zaltaro.activity.AppSdk;
import com.zaltaro.activity.NicknameActivity;
import com.zaltaro.activity.RegisterActivity;
import com.zaltaro.bean.AppMessage;
import com.zaltaro.bean.LoginMsg;
import com.zaltaro.common.AppConfig;
import com.zaltaro.common.SecurityUtils;
import com.zaltaro.common.Seference;
import com.zaltaro.common.Utils;
import com.zaltaro.http.ApiAsyncTask;
import com.zaltaro.http.ApiRequestListener;
import com.zaltaro.http.ApiSdk;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterByTelFragment extends BaseFragment implements
		View.OnClickListener {
	private EditText edtPhoneNo;
	private EditText edtPassword;
	private EditText edtCode;
	private Button btnRegister;
	private Button btnGetCode;
	/**
	 * Keeps the tick thread looping. It is set again on each code request and cleared when the
	 * countdown reaches zero or in onDestroy.
	 */
	private boolean countDownFlag = true;
	private LinearLayout rulesLayout;
	private ImageButton ibChoose;
	private RegisterActivity activity;
	private ApiAsyncTask task;
	private ApiAsyncTask registerTask;
	/**
	 * Number of ticks handled in the current countdown; the button shows 60 minus this value.
	 */
	private int countdown = 0;
	// Numbers the tick threads: one still asleep when the next countdown starts ends instead of ticking too.
	private int countDownRun;

	// 处理数据
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			//验证码发送结果
			case AppConfig.FLAG_REQUEST_SUCCESS:
				handleData(msg.obj);
				break;
			//失败数据
			case AppConfig.FLAG_REQUEST_FAILED:
				//弹出提示信息
				AppConfig.showToast(getActivity(), (String) msg.obj);
				btnGetCode.setClickable(true);
				break;
			//倒计时
			case AppConfig.FLAG_WAIT:
				// A tick that arrives after the view is gone or the fragment is detached skips the
				// button but still advances countdown.
				if (btnGetCode != null && isAdded()){
					// At countdown 60 the button is re-enabled and reset, the thread is told to
					// stop and countdown returns to 0, with the break skipping the increment
					// below. Example: the first tick shows "60秒", the sixtieth shows "1秒" and the
					// sixty-first resets. With ticks 900 ms apart this takes about 54 s.
					if((60-(countdown))==0){
						btnGetCode.setClickable(true);
						countDownFlag=false;
						btnGetCode.setText("获取验证码");
						btnGetCode.setTextColor(getResources().getColor(                       Utils.getResourceIdByName(activity.getPackageName(),"color","text_color_white")));
						countdown=0;
						break;
					}else{
						btnGetCode.setText((60-(countdown)) + "秒");
						btnGetCode.setTextColor(getResources().getColor(Utils.getResourceIdByName(activity.getPackageName(),"color","verification_code_btn_pressed")));
					}
				}
				countdown++;
				break;
			//注册结果
			case AppConfig.FLAG_REGISTER_BY_TEL:
				detailData(msg.obj);
				break;
			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(Utils.getResourceIdByName(
				getActivity().getPackageName(), "layout", "register_with_tel"),
				null);
		activity = (RegisterActivity) getActivity();
		initPage(rootView);
		return rootView;
	}

	private void initPage(View view) {
		edtPhoneNo = (EditText) view.findViewById(Utils.getResourceIdByName(
				getActivity().getPackageName(), "id", "et_phone_number"));

		edtPassword = (EditText) view.findViewById(Utils.getResourceIdByName(
				getActivity().getPackageName(), "id", "et_pwd"));
		edtCode = (EditText) view.findViewById(Utils.getResourceIdByName(
				getActivity().getPackageName(), "id", "et_verification_code"));

		btnRegister = (Button) view.findViewById(Utils.getResourceIdByName(
				getActivity().getPackageName(), "id", "btn_register_now"));

		btnGetCode = (Button) view.findViewById(Utils.getResourceIdByName(
				getActivity().getPackageName(), "id", "btn_get_verification_code"));
		rulesLayout = (LinearLayout) view.findViewById(Utils.getResourceIdByName(
				getActivity().getPackageName(), "id", "ll_provision_rules"));
		ibChoose = (ImageButton) view.findViewById(Utils.getResourceIdByName(
				getActivity().getPackageName(), "id", "ib_choose"));
		btnRegister.setOnClickListener(this);
		btnGetCode.setOnClickListener(this);
		rulesLayout.setOnClickListener(this);

		ibChoose.setSelected(true);

		edtPhoneNo.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				edtPhoneNo.setError(null);
				return false;
			}
		});
		edtCode.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				edtCode.setError(null);
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The code button is made unclickable before the request so repeated taps cannot start
		// another one. It becomes clickable again on a failed request or a false SMS result.
		if (v.getId() == btnRegister.getId()) {
			// 点击注册
			if (verify()) {
				startRegister();
			}
		} else if (v.getId() == btnGetCode.getId()) {
			if (verifyPhoneNo()) {
				countDownFlag = true;
				btnGetCode.setClickable(false);
				btnGetCode.setTextColor(getResources().getColor(                       Utils.getResourceIdByName(activity.getPackageName(),"color","verification_code_btn_pressed")));
				startHttp();
			}
		} else if (v.getId() == rulesLayout.getId()) {
			// Tapping anywhere in the rules row toggles agreement. verify reads the selected
			// state, not the drawable.
			if (ibChoose.isSelected()) {
				ibChoose.setBackgroundResource(Utils.getResourceIdByName(
						activity.getPackageName(), "drawable", "not_choose"));
				ibChoose.setSelected(false);
			} else {
				ibChoose.setBackgroundResource(Utils.getResourceIdByName(
						activity.getPackageName(), "drawable", "choose2"));
				ibChoose.setSelected(true);
			}
		}
	}

	private void sendMsg() {
		final int thisRun = ++countDownRun;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Each pass posts a tick before sleeping 900 ms, so the first tick appears at
				// once.
				while (countDownFlag && thisRun == countDownRun) {
					handler.sendEmptyMessage(AppConfig.FLAG_WAIT);
					try {
						Thread.sleep(900);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	// 发送验证码接口
	private void startHttp() {

		// No progress dialog is shown for this request; the disabled code button is the only sign
		// that it is pending.
		task = ApiSdk.get().startRegSmsCode(getActivity(),
				edtPhoneNo.getText().toString(), new ApiRequestListener() {
					@Override
					public void onSuccess(Object sdkMsg) {
						AppConfig.requestSuccess(sdkMsg, handler,
								AppConfig.FLAG_REQUEST_SUCCESS);
					}

					@Override
					public void onError(int code) {
						AppConfig.requestFail(
								"网络好像不太给力", handler);
					}
				});

	}

	// 请求注册接口
	private void startRegister() {
		// FLAG_REGISTER_BY_TEL sends this reply to detailData, keeping it apart from the SMS
		// reply, which arrives under FLAG_REQUEST_SUCCESS and goes to handleData.
		registerTask = ApiSdk.get().startRegisterByTel(getActivity(),
				edtPhoneNo.getText().toString(),
				edtPassword.getText().toString(), edtCode.getText().toString(),
				new ApiRequestListener() {
					@Override
					public void onSuccess(Object obj) {
						disProgress();
						AppConfig.requestSuccess(obj, handler,AppConfig.FLAG_REGISTER_BY_TEL);
					}

					@Override
					public void onError(int code) {
						disProgress();
						AppConfig.requestFail("网络好像不太给力", handler);
					}
				});
		showProgress("请求中!",true,registerTask);
	}

	// 验证输入框数据
	private boolean verify() {
		boolean verify = false;
		if (verifyPhoneNo()) {

				if (!isLetterOrDigit(edtPassword.getText().toString())) {
					AppConfig.Error(getActivity(), edtPassword,
							"密码只能包含字母和数字");
				} else if (edtPassword.getText().toString().length() < 6) {
					AppConfig.Error(getActivity(), edtPassword,
							"密码长度需要大于6位");
				} else if (edtPassword.getText().toString().length() > 18) {
					AppConfig.Error(getActivity(), edtPassword,
							"密码长度不能超过18位");
				} else {
					if (!ibChoose.isSelected()) {
						Toast.makeText(
								activity,
								"请您同意示例公司《用户服务条款》及《用户守则》",
								Toast.LENGTH_SHORT).show();
					} else {
						verify = true;
					}
				}
		}
		return verify;
	}

	// 验证手机号
	private boolean verifyPhoneNo() {
		// The pattern needs exactly 11 digits starting with 13, 15, 17 or 18, where [^4,\\D] rules
		// out 4 after 15. Example: 13812345678 matches, while 15412345678 and 12345678901 do not.
		// A number that fails is also cleared from the field.
		String mobiles = "" + edtPhoneNo.getText().toString();
		Pattern pattern = Pattern
				.compile("^((13[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9]))\\d{8}$");
		Matcher matcher = pattern.matcher(mobiles);
		if (!matcher.matches()) {
			edtPhoneNo.setText("");
			AppConfig.Error(getActivity(), edtPhoneNo, "请输入正确的手机号");
		}
		return matcher.matches();
	}

	// 验证是否只含字母或数字
	private boolean isLetterOrDigit(String str) {
		boolean isLetterDigit = true;
		for (int i = 0; i < str.length(); i++) {
			if (!Character.isLetterOrDigit(str.charAt(i))) {
				isLetterDigit = false;
				break;
			}
		}
		return isLetterDigit;
	}

	/**
	 * Handles the registration reply, and an object that is not a LoginMsg is swallowed by the
	 * catch. On success the host is hidden and the account is saved with an MD5 password in
	 * Seference and the entered password in AppConfig's map. The token, user type, message, uid
	 * and credentials are copied before NicknameActivity starts.
	 */
	private void detailData(Object obj) {
		try {
			LoginMsg msg = (LoginMsg) obj;
			if (msg.isResult()) {
				AppConfig.showToast(getActivity(), "恭喜" + edtPhoneNo.getText().toString() + "注册成功！");
				activity.setVisible(false);
				Seference seference = new Seference(activity);
				seference.saveAccount(edtPhoneNo.getText().toString(),
						SecurityUtils
								.getMD5Str(edtPassword.getText().toString()),
						msg.getUserType());
				AppConfig.getInstance().saveMap(edtPhoneNo.getText().toString() , edtPassword.getText().toString(),msg.getUserType());
				AppConfig.getInstance().setAccess_token(
						msg.getAccess_token());
				AppConfig.getInstance().setUserType(msg.getUserType());
				activity.setMsg(msg.getMsg());
				activity.setUid(msg.getUid());
				activity.setUser(edtPhoneNo.getText().toString());
				activity.setPwd(edtPassword.getText().toString());
				Intent intent = new Intent(activity,
						NicknameActivity.class);
				// Because it is started from the activity, the result is delivered to the host
				// activity's onActivityResult under AppSdk.REGISTER_CODE.
				getActivity().startActivityForResult(intent, AppSdk.REGISTER_CODE);

			} else {
				AppConfig.showToast(getActivity(), msg.getMsg());

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles the SMS-code reply: only a true result starts the countdown thread, while a false
	 * one makes the code button clickable again and restores its white text.
	 */
	private void handleData(Object obj) {
		// 发送短信验证码结果
		try {
			AppMessage msg = (AppMessage) obj;
			if (msg.isResult()) {
				AppConfig.showToast(getActivity(), "验证码已发送");
				sendMsg();
			} else {
				AppConfig.showToast(getActivity(), msg.getMsg());
				btnGetCode.setClickable(true);
				btnGetCode.setTextColor(getResources().getColor(Utils.getResourceIdByName(activity.getPackageName(),"color","text_color_white")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		// Clearing the flag makes the tick thread leave its loop after its current sleep, so it
		// stops posting to handler once the fragment is gone.
		countDownFlag = false;
		super.onDestroy();
	}

}
