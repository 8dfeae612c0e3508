/*
 * Lets the user choose a nickname: on open it fetches a suggested nickname from the server into
 * the edit field, the dice button fetches another one, and the confirm button validates the text
 * and submits it as a change. Network callbacks do not touch views; they pass their result to the
 * Handler, which routes it on the UI thread to detailNicknameData or detailChangeNicknameData.
 * When a change succeeds, the text in the field is returned to the caller under the extra
 * "nickname" with RESULT_OK, and the activity finishes. Each request shows a BaseActivity progress
 * dialog that both callbacks dismiss.
 */
package com.zaltaro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zaltaro.bean.NicknameMsg;
import com.zaltaro.common.AppConfig;
import com.zaltaro.common.Utils;
import com.zaltaro.http.ApiAsyncTask;
import com.zaltaro.http.ApiRequestListener;
import com.zaltaro.http.ApiSdk;

/**
 *Description:创建昵称
 *
 *
 */
public class NicknameActivity extends BaseActivity implements OnClickListener {

	private TextView tvWarning;
	public EditText nickname;
	private ImageButton ibDice;
	private Button btnBecome;

	/**
	 * These hold the running requests so that the progress dialog can be tied to a task.
	 */
	private ApiAsyncTask taskChangeNickname, taskNickname;

	/**
	 * Message codes: FLAG_GET_NICKNAME_SUCCESS carries the fetched nickname, FLAG_REQUEST_SUCCESS
	 * the change result, and FLAG_REQUEST_FAILED a String shown as a toast. The handler is bound to
	 * the creating thread, so views are updated on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case AppConfig.FLAG_GET_NICKNAME_SUCCESS:
				detailNicknameData(msg.obj);
				break;
			case AppConfig.FLAG_REQUEST_SUCCESS:
				detailChangeNicknameData(msg.obj);
				break;
			case AppConfig.FLAG_REQUEST_FAILED:
				AppConfig.showToast(NicknameActivity.this, (String) msg.obj);
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(Utils.getResourceIdByName(this.getPackageName(),
				"layout", "app_nickname_create"));
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The pending transition set here is the enter animation for this screen.
		overridePendingTransition(Utils.getResourceIdByName(this.getPackageName(),
				"anim", "slide_in_left"), Utils.getResourceIdByName(this.getPackageName(), "anim",
				"slide_out_right"));
		initPage();
		startHttpNickname();
	}

	private void initPage() {
		ibDice = (ImageButton) findViewById(Utils.getResourceIdByName(this.getPackageName(),
				"id", "ib_dice"));
		nickname = (EditText) findViewById(Utils.getResourceIdByName(this.getPackageName(),
				"id", "et_nickname"));
		btnBecome = (Button) findViewById(Utils.getResourceIdByName(this.getPackageName(), "id",
				"btn_sure"));
		tvWarning = (TextView) findViewById(Utils.getResourceIdByName(this.getPackageName(),
				"id", "tv_warning"));

		btnBecome.setOnClickListener(this);
		ibDice.setOnClickListener(this);

		// Touching the field clears any validation error set by verify; returning false lets the
		// touch go on to normal focus and cursor handling.
		nickname.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				nickname.setError(null);
				return false;
			}
		});
		nickname.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any edit hides the server's warning from a failed change, so a stale rejection
				// message is not left showing.
				tvWarning.setVisibility(View.INVISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * Any text is accepted unless it is empty or the literal word "null". Whitespace-only text
	 * passes. For example, "null" shows the error and returns false.
	 */
	private boolean verify() {
		boolean valid = true;
		if (nickname.getText() != null
				&& !nickname.getText().toString().equals("null")
				&& !nickname.getText().toString().equals("")) {
		} else {
			AppConfig.Error(this, nickname, "输入昵称");
			valid = false;
		}
		return valid;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == Utils.getResourceIdByName(this.getPackageName(), "id", "ib_dice")) {
			// Clears any earlier validation error before the field is refilled with a new
			// suggestion.
			nickname.setError(null);
			startHttpNickname();
		} else if (view.getId() == Utils.getResourceIdByName(this.getPackageName(), "id", "btn_sure")) {
			if (verify()) {
				startHttpChangeNickname(nickname.getText().toString());
			}
		}
	}

	/**
	 * 修改昵称
	 */
	private void startHttpChangeNickname(String nickName) {
		// The task is created first so that showProgress below can be bound to this request.
		taskChangeNickname = ApiSdk.get().startChangeNickName(nickName,
				new ApiRequestListener() {
					@Override
					public void onSuccess(Object obj) {
						disProgress();
						// The parsed reply is posted under FLAG_REQUEST_SUCCESS, which the handler
						// sends to detailChangeNicknameData.
						AppConfig.requestSuccess(obj, handler, AppConfig.FLAG_REQUEST_SUCCESS);
					}

					@Override
					public void onError(int statusCode) {
						disProgress();
						// Only a fixed message is passed on, and the status code is dropped.
						AppConfig.requestFail("网络好像不太给力", handler);
					}
				});
		showProgress("请稍后...", false, taskChangeNickname);
	}

	/**
	 * 获取昵称
	 */
	private void startHttpNickname() {
		showProgress("请稍后...", false, taskNickname);
		taskNickname = ApiSdk.get().startGetNickname(new ApiRequestListener() {
			@Override
			public void onSuccess(Object obj) {
				disProgress();
				AppConfig.requestSuccess(obj, handler, AppConfig.FLAG_GET_NICKNAME_SUCCESS);
			}

			@Override
			public void onError(int statusCode) {
				disProgress();
				AppConfig.requestFail("网络好像不太给力", handler);
			}
		});
	}

	/**
	 * 修改昵称返回参数解析
	 * 
	 * @param object
	 */
	private void detailChangeNicknameData(Object object) {
		NicknameMsg msg;
		try {
			// A wrong type or a null reply is caught and printed, and the screen is left
			// unchanged.
			msg = (NicknameMsg) object;
			if (msg.isResult()) {
				AppConfig.showToast(this, msg.getRetMsg());
				// Returns the field's current text, not a value from the server; setResult has to
				// run before finish for the caller to receive it.
				callBack(nickname.getText().toString());
				finish();
			} else {
				// 失败
				tvWarning.setVisibility(View.VISIBLE);
				tvWarning.setText(msg.getRetMsg());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取昵称返回参数解析
	 * 
	 * @param object
	 */
	private void detailNicknameData(Object object) {
		NicknameMsg msg;
		try {
			msg = (NicknameMsg) object;
			if (msg.isResult()) {
				// A successful fetch replaces whatever the user has typed.
				nickname.setText(msg.getNickName());
			} else
				// 失败
				AppConfig.showToast(this, msg.getRetMsg());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 返回
	 * 
	 * @param nickname
	 */
	private void callBack(String nickname) {
		Intent i = new Intent();
		i.putExtra("nickname", nickname);
		setResult(RESULT_OK, i);
	}
}
