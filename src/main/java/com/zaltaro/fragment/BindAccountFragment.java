/*
 * Screen that binds a username, password and nickname to the logged-in account. A tap on the bind
 * button runs verify, which checks the three fields in order, and then startHttp sends the bind
 * request with a cancelable progress dialog showing. The request listener dismisses the dialog and
 * passes the outcome to handler, which routes it to detailData or to a toast. On success
 * detailData replaces the stored account with the new credentials, sets RESULT_OK with the new
 * names and closes the activity.
 */
package com.zaltaro.fragment;

import android.app.Activity;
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

import com.zaltaro.bean.BindMsg;
import com.zaltaro.common.AppConfig;
import com.zaltaro.common.SecurityUtils;
import com.zaltaro.common.Seference;
import com.zaltaro.common.Utils;
import com.zaltaro.http.ApiAsyncTask;
import com.zaltaro.http.ApiRequestListener;
import com.zaltaro.http.ApiSdk;

/**
 * 绑定账号
 * 
 */
public class BindAccountFragment extends BaseFragment implements
		View.OnClickListener {

	private Button btnBind;
	public EditText userPwd;
	public EditText userName;
	public EditText nickname;
	private ApiAsyncTask task;
	// 处理数据
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case AppConfig.FLAG_REQUEST_SUCCESS:
				detailData(msg.obj);
				break;
			case AppConfig.FLAG_REQUEST_FAILED:
				AppConfig.showToast(getActivity(), (String) msg.obj);
				break;
			}
		}

		;
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Every layout, id, style and colour is resolved by name with Utils.getResourceIdByName
		// and the host package name; a null parent means the layout root alone decides layout
		// params.
		View view = inflater.inflate(Utils.getResourceIdByName(
				getActivity().getPackageName(), "layout", "bind_account"),
				null);
		initPage(view);
		return view;
	}

	private void initPage(View view) {
		userName = (EditText) view.findViewById(Utils.getResourceIdByName(
				getActivity().getPackageName(), "id", "edt_name"));
		userName.requestFocus();
		userPwd = (EditText) view.findViewById(Utils.getResourceIdByName(
				getActivity().getPackageName(), "id", "edt_password"));
		nickname = (EditText) view.findViewById(Utils.getResourceIdByName(
				getActivity().getPackageName(), "id", "edt_nickname"));
		btnBind = (Button) view.findViewById(Utils.getResourceIdByName(
				getActivity().getPackageName(), "id", "btn_bind_now"));

		btnBind.setOnClickListener(this);

		// Touching a field clears the error that verify set on it; returning false lets the touch
		// still reach the EditText for focus and cursor placement.
		userName.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				userName.setError(null);
				return false;
			}
		});
		userPwd.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				userPwd.setError(null);
				return false;
			}
		});
		nickname.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				nickname.setError(null);
				return false;
			}
		});

	}

	/**
	 * Checks the name, then the password, then the nickname, stops at the first failure and marks
	 * that field via AppConfig.Error. The literal text "null" counts as empty. The name must be 4
	 * to 12 letters or digits, the password 6 to 18, and the nickname 1 to 16 characters of any
	 * kind. Example: "ab12" passes as a name, while "ab1" fails the length check.
	 */
	private boolean verify() {
		boolean verify = false;
		if (userName.getText() == null
				|| userName.getText().toString().equals("null")
				|| userName.getText().toString().equals("")) {
			AppConfig.Error(getActivity(), userName,
					"输入账号");
		} else if (!isLetterOrDigit(userName.getText().toString())) {
			AppConfig.Error(getActivity(), userName,
					"账号只能包含英文和数字");
		} else if (userName.getText().toString().length() < 4) {
			AppConfig.Error(getActivity(), userName,
					"账号长度需要大于4位");
		} else if (userName.getText().toString().length() > 12) {
			AppConfig.Error(getActivity(), userName,
					"账号长度不能超过12位");
		} else {
			if (userPwd.getText() == null
					|| userPwd.getText().toString().equals("null")
					|| userPwd.getText().toString().equals("")) {
				AppConfig.Error(getActivity(), userPwd, "输入密码");
			} else if (!isLetterOrDigit(userPwd.getText().toString())) {
				AppConfig.Error(getActivity(), userPwd,
						"密码只能包含英文和数字");
			} else if (userPwd.getText().toString().length() < 6) {
				AppConfig.Error(getActivity(), userPwd,
						"密码长度需要大于6位");
			} else if (userPwd.getText().toString().length() > 18) {
				AppConfig.Error(getActivity(), userPwd,
						"密码长度不能超过18位");
			} else {
				if (nickname.getText() == null
						|| nickname.getText().toString().equals("null")
						|| nickname.getText().toString().equals("")) {
					AppConfig.Error(getActivity(), nickname, "输入昵称");
				}else{
					if(nickname.getText().toString().length()>16){
						AppConfig.Error(getActivity(), nickname, "昵称长度不能超过16个字符(8个汉字)");
					}else{
						verify = true;
					}
				}
			}
		}
		return verify;
	}

	/**
	 * Character.isLetterOrDigit accepts any Unicode letter, so Chinese characters pass as well as
	 * ASCII. An empty string returns true, which is why verify tests for emptiness before calling
	 * this.
	 */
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

	@Override
	public void onClick(View v) {
		if (v.getId() == Utils.getResourceIdByName(getActivity()
				.getPackageName(), "id", "btn_bind_now")) {
			if (verify()) {
				startHttp(userName.getText().toString(), userPwd.getText()
						.toString(),nickname.getText()
						.toString());
			}
		}
	}

	private void startHttp(String username, String password, String nickname) {
		// The task must exist before showProgress so it can be handed to the dialog. Both
		// callbacks dismiss the dialog before passing the outcome on toward handler.
		task = ApiSdk.get().startBindAccount(username, password, nickname,
				new ApiRequestListener() {
					@Override
					public void onSuccess(Object sdkMsg) {
						disProgress();
						AppConfig.requestSuccess(sdkMsg, handler,
								AppConfig.FLAG_REQUEST_SUCCESS);
					}

					@Override
					public void onError(int code) {
						disProgress();
						AppConfig.requestFail(
								"网络好像不太给力", handler);
					}
				});
		showProgress("请稍后", true,task);

	}

	/**
	 * Accepts only a BindMsg whose result is true and whose retCode is 0. In every other case,
	 * including an object that fails the cast and lands in the catch, the host gets result code
	 * -111 and stays open.
	 */
	private void detailData(Object obj) {
		try {
			BindMsg bindMsg = (BindMsg) obj;
			if (bindMsg.isResult()
					&& bindMsg.getRetCode() == 0) {
				AppConfig.showToast(getActivity(),
						"恭喜" + userName.getText().toString() + "绑定成功！");
				Seference seference = new Seference(getActivity());
				// Drops the stored entry for the previously logged-in user before saving the bound
				// name with user type "0". The password is kept as its MD5 string both in
				// AppConfig's map and in Seference.
				seference.deleteAccount(AppConfig.getInstance().loginMap.get("user"));
				AppConfig.getInstance().setUserType("0");
				AppConfig.getInstance().saveMap(userName.getText().toString(),SecurityUtils
						.getMD5Str(userPwd.getText().toString()), AppConfig.getInstance().getUserType());
				seference.saveAccount(userName.getText().toString(),
						SecurityUtils
								.getMD5Str(userPwd.getText().toString()),
						AppConfig.getInstance().getUserType());
				Intent data = new Intent();
				data.putExtra("result", "success");
				data.putExtra("msg", "绑定成功。");
				data.putExtra("userName", userName.getText().toString());
				data.putExtra("nickname", nickname.getText().toString());
				// The result has to be set before exit() finishes the activity so the caller
				// receives RESULT_OK with these extras.
				getActivity().setResult(Activity.RESULT_OK, data);
				exit();
			} else {
				AppConfig.showToast(getActivity(), bindMsg.getMsg());
				getActivity().setResult(-111);
			}
		} catch (Exception e) {
			e.printStackTrace();
			getActivity().setResult(-111);
		}
	}

}
