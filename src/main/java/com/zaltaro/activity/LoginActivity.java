/*
 * Runs the SDK's login screen. It reads an AppLogin from the launching intent, then does one of
 * three things: starts WeChat authorization straight away, logs in at once with credentials passed
 * in the parameters, or shows a username/password form with a saved-account popup, a try-play
 * button with a countdown and QQ/WeChat buttons. Network and platform listeners mostly post their
 * results to handler, which routes them on the main thread to dataDetail, detailDataWithTestPlay
 * or detailNicknameData. On success these save the account to seference and AppConfig, put the
 * outcome into the result intent through callBack and finish; on failure the login layout is shown
 * again. The fields userName, userPwd and partner carry the chosen account from the form or
 * platform callback through to the save step, so each path sets them before its request completes.
 */
package com.zaltaro.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.zaltaro.adapter.ListAdapter;
import com.zaltaro.bean.AppLogin;
import com.zaltaro.bean.AppTestPlay;
import com.zaltaro.bean.AppWXLoginResp;
import com.zaltaro.bean.LoginMsg;
import com.zaltaro.bean.NicknameMsg;
import com.zaltaro.common.AppConfig;
import com.zaltaro.common.Base64;
import com.zaltaro.common.SecurityUtils;
import com.zaltaro.common.Utils;
import com.zaltaro.common.WXLoginShare;
import com.zaltaro.http.ApiAsyncTask;
import com.zaltaro.http.ApiRequestListener;
import com.zaltaro.http.ApiSdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private TextView findPwdText, registerText;
	private ImageButton downBtn, qqLoginBtn, wechatLoginBtn;
	private EditText userEdit, pwdEdit;
	private Button btnLogin;
	private PopupWindow popWindow;
	/**
	 * Target area for the saved-account popup, computed in initPopWindow and read when handler
	 * shows the popup; the popup is only posted after initPopWindow succeeds, so it is set by
	 * then.
	 */
	private Rect rect;
	private View anchorLine;
	private ListAdapter adapter;
	/**
	 * Created in initPage and used only to post ShowPopupTask; cancelled in onDestroy.
	 */
	private Timer timer;
	/**
	 * Loop condition of the autoTestPlay thread; any touch on the form, a button click or the
	 * count reaching zero clears it, which ends the countdown.
	 */
	private boolean countingDown = true;
	/**
	 * Seconds left before automatic try-play, decremented once per FLAG_AUTO_LOGIN tick; the tick
	 * that finds 0 starts try-play, so about 15 seconds pass from the first tick.
	 */
	private int countdown = 15;
	private TextView testPlayCountdown;
	/**
	 * moreCountList, morePwdList and moreUserTypeList are parallel: index i in each describes the
	 * same saved account, so InitData, the popup item click and AccountDeleteListener all add,
	 * read and remove at the same index.
	 */
	private List<String> moreCountList = new ArrayList<String>();
	private List<String> morePwdList = new ArrayList<String>();
	private List<String> moreUserTypeList = new ArrayList<String>();
	/**
	 * Cached copy of seference.getContentList(); InitData reloads it every time, while testPlay
	 * only reloads it when it is empty.
	 */
	private List<HashMap<String, String>> contentList = new ArrayList<HashMap<String, String>>();
	/**
	 * False means pwdEdit shows the mask and userPwd already holds the stored value; true means
	 * the user typed, so loginNow hashes the field. Every setText on pwdEdit fires the watcher and
	 * sets it true, which is why code that writes the mask resets it to false afterwards.
	 */
	private boolean isPwdChanged = false;

	private String userName;
	/**
	 * Holds the MD5 of a typed password, a stored value or, for third-party accounts, one of the
	 * PARTNER_ tags; loginNow branches on which of these it is.
	 */
	private String userPwd;
	/**
	 * Selects which save block runs in dataDetail; starts as the plain-account tag.
	 */
	private String partner = PARTNER_LK;
	/**
	 * uid and retMsg are kept from a successful dataDetail so that later callBack calls after the
	 * nickname or bind screens can report them.
	 */
	private String uid;

	private String retMsg;// 返回的信息
	private AppLogin appLogin;
	private static final int FLAG_WX_LOGIN_LK = 400;
	/**
	 * The partner tags are also stored as the password of third-party accounts in seference, which
	 * is how saved entries are told apart from plain accounts throughout this class.
	 */
	public static final String PARTNER_LK = "lk";
	public static final String PARTNER_QQ = "qq";
	public static final String PARTNER_WECHAT = "WeiXin";
	public static final String PARTNER_WEIBO = "sina";
	/**
	 * Request code for WXSendPwdActivity, handled in onActivityResult.
	 */
	private static final int WX_SEND_WPD_CODE = 300;
	private ApiAsyncTask loginTask;
	private ApiAsyncTask testPlayTask;
	private ApiAsyncTask nicknameTask;
	/**
	 * Copied from the login_type parameter in onCreate. A non-empty value makes needShow return
	 * false and makes WeChat failures report fail and finish instead of showing the form.
	 */
	private String loginType = "";

	/**
	 * The AppLogin extra is read first because its spreader and Partner values feed AppConfig and
	 * its login_type decides the path; requestWindowFeature must run before any setContentView, as
	 * Android requires.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userName = "";
		userPwd = "";
		appLogin = (AppLogin) getIntent().getSerializableExtra("appLogin");
		AppConfig.getInstance().setSpreader(appLogin.getParam("spreader"));
		AppConfig.getInstance().setPartner(appLogin.getParam("Partner"));
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		loginType = appLogin.getParam("login_type");
		// With WX the layout is never inflated, so the activity stays invisible while WeChat
		// authorization runs and its callbacks decide the outcome.
		if (loginType.equals("WX")) {
			setVisible(false);
			wechatLogin();
		} else {
			setContentView(Utils.getResourceIdByName(getPackageName(), "layout",
					"app_login"));
			// The form starts hidden; CheckUser, setAppropriateAccountPwd or a failure path makes
			// it visible when needed.
			findViewById(
					Utils.getResourceIdByName(getPackageName(), "id",
							"login_layout")).setVisibility(View.GONE);
			initPage();
			Log.i("LoginActivity", "onCreate");
			// Example: Partner lk with no login_type goes through CheckUser; any other Partner, or
			// any other login_type, logs in directly with the UserName and Password parameters.
			if (!needShow()) {
				userName = appLogin.getParam("UserName");
				userPwd = appLogin.getParam("Password");
				startHttp(userName, userPwd);
			} else {
				CheckUser();
			}
		}
	}

	@Override
	protected void onResume() {
		// Refreshes the fields from storage each time the form resumes, such as after a child
		// screen, so deletions or new saves are reflected; it also runs on the first resume after
		// onCreate.
		if (needShow() && seference.isExistData()) {
			setAppropriateAccountPwd();
		}
		super.onResume();
	}

	/**
	 * 是否显示登录界面
	 * 
	 * @return
	 */
	private boolean needShow() {
		// Any non-empty loginType wins; otherwise the form is used only when the Partner parameter
		// is exactly lk.
		if (loginType != null && !loginType.equals("")) {
			return false;
		} else {
			return appLogin.getParam("Partner").equals("lk");
		}
	}

	/**
	 * Fills the form with the first saved account that can be used; entries whose password is the
	 * QQ, Weibo or WeChat tag are skipped when that platform is not open. Example: entries [QQ
	 * account, plain account] with QQ closed fill the plain account. With no usable entry the
	 * fields are cleared and the form is shown.
	 */
	private void setAppropriateAccountPwd() {
		List<HashMap<String, String>> accountList = seference.getContentList();
		for (int i = 0; i < accountList.size(); i++) {
			// 跳过未开放的第三方登录账号
			if ((accountList.get(i).get("password").equals(PARTNER_QQ) && !Utils
					.isThirdLoginOpen(LoginActivity.this, QQ.NAME))
					|| (accountList.get(i).get("password")
							.equals(PARTNER_WEIBO) && !Utils
							.isThirdLoginOpen(LoginActivity.this,
									SinaWeibo.NAME))
					|| (accountList.get(i).get("password")
							.equals(PARTNER_WECHAT) && !Utils
							.isThirdLoginOpen(LoginActivity.this, Wechat.NAME))) {
				continue;
			}
			// Only the QQ and WeChat tags change partner here; for other entries partner keeps its
			// current value.
			if (accountList.get(i).get("password").equals(PARTNER_QQ)) {
				partner = PARTNER_QQ;
			}
			if (accountList.get(i).get("password")
					.equals(PARTNER_WECHAT)) {
				partner = PARTNER_WECHAT;
			}
			userEdit.setText(accountList.get(i).get("account"));
			userEdit.setSelection(userEdit.getText().toString().length());
			// The real password is never shown: the mask stands in and userPwd takes the stored
			// value. Resetting isPwdChanged after setText is what keeps loginNow from hashing the
			// mask.
			pwdEdit.setText("**********");
			isPwdChanged = false;
			userName = accountList.get(i).get("account");
			userPwd = accountList.get(i).get("password");
			AppConfig.getInstance()
					.setUserType(accountList.get(i).get("userType"));
			// AppConfig receives the same account, password and type that the form now shows.
			AppConfig.getInstance().saveMap(userName, userPwd,
					accountList.get(i).get("userType"));
			return;
		}
		userEdit.setText("");
		pwdEdit.setText("");
		isPwdChanged = false;
		userName = "";
		userPwd = "";
		findViewById(
				Utils.getResourceIdByName(getPackageName(), "id", "login_layout"))
				.setVisibility(View.VISIBLE);
	}

	/**
	 * 查看是否接入第三方登录
	 * 
	 * @return
	 */
	private boolean isThirdLoginOpen() {
		// True when any of QQ, Weibo or WeChat is open for this game.
		return (Utils.isThirdLoginOpen(LoginActivity.this, QQ.NAME)
				|| Utils.isThirdLoginOpen(LoginActivity.this, SinaWeibo.NAME) || Utils
					.isThirdLoginOpen(LoginActivity.this, Wechat.NAME));
	}

	/**
	 * 检查本地保存了多少个账号，并且确保这些账号至少有一个是登录过的非第三方账号
	 * 
	 * @return
	 */
	private boolean isExistAccountData() {
		// With any third-party platform open, any saved entry counts. Otherwise at least one entry
		// must be a plain account: for example, a store holding only a WeChat entry returns false,
		// so the form shows try-play instead of login.
		if (isThirdLoginOpen()) {
			return seference.isExistData();
		} else { // 未接入第三方登录
			if (seference.isExistData()) { // 包含登录过的任何账号
				List<HashMap<String, String>> accountList = seference
						.getContentList();
				for (int i = 0; i < accountList.size(); i++) {
					if (!accountList.get(i).get("password")
							.equals(PARTNER_QQ)
							&& !accountList.get(i).get("password")
									.equals(PARTNER_WEIBO)
							&& !accountList.get(i).get("password")
									.equals(PARTNER_WECHAT)) {
						return true;
					}
				}
				return false;
			} else {
				return false;
			}
		}
	}

	/**
	 * Decides the first screen. With a usable saved account it switches the button to login and
	 * prefills the form, then either shows the form (switchAccount true) or logs in straight away.
	 * Without one it shows the form with the try-play button and starts the countdown, unless
	 * switchAccount is true or autoTry is false.
	 */
	private void CheckUser() {
		if (isExistAccountData()) {
			btnLogin.setText("登录");
			setAppropriateAccountPwd();
			testPlayCountdown.setVisibility(View.GONE);
			// 切换账号时显示账号登录界面
			if (appLogin.getParam("switchAccount").equals("true")) {
				findViewById(
						Utils.getResourceIdByName(getPackageName(), "id",
								"login_layout")).setVisibility(View.VISIBLE);
			} else {
				if (!Utils.isNetworkAvailable(LoginActivity.this)) {
					Toast.makeText(LoginActivity.this, "网络不可用，请检查",
							Toast.LENGTH_SHORT).show();
					Message msg = new Message();
					msg.what = AppConfig.FLAG_SHOW_LOGIN_VIEW;
					// handleMessage is called directly, so the form is shown at once on this
					// thread rather than queued.
					handler.handleMessage(msg);
				} else {
					loginNow();
				}
			}
		} else { // 显示正常界面
			findViewById(
					Utils.getResourceIdByName(getPackageName(), "id",
							"login_layout")).setVisibility(View.VISIBLE);
			btnLogin.setText("立即试玩");
			if (appLogin.getParam("switchAccount").equals("true")
					|| appLogin.getParam("autoTry").equals("false")) {
			} else {
				autoTestPlay();
			}
		}

	}

	/**
	 * 倒计时自动试玩
	 */
	private void autoTestPlay() {
		// The background thread only posts FLAG_AUTO_LOGIN once a second; all counting and view
		// changes happen in handler on the main thread. It stops after the first wake-up that
		// finds countingDown false.
		new Thread(new Runnable() {

			@Override
			public void run() {
				while (countingDown) {
					handler.sendEmptyMessage(AppConfig.FLAG_AUTO_LOGIN);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * 用户名+密码登录
	 * 
	 * @param user
	 * @param password
	 */
	private void startHttp(String user, String password) {
		// Plain login. The partner sent is the one AppConfig took from the launch parameters, not
		// the partner field. Success goes to handler as FLAG_REQUEST_SUCCESS and then to
		// dataDetail; any error is posted as a failure message. The progress dialog is given the
		// task after the request is created.
		loginTask = ApiSdk.get().startLogin(AppConfig.getInstance()
				.getPartner(), user, password, appLogin.getExtraParams(),
				new ApiRequestListener() {

					@Override
					public void onSuccess(Object obj) {
						disProgress();
						AppConfig.requestSuccess(obj, handler, AppConfig.FLAG_REQUEST_SUCCESS);
					}

					@Override
					public void onError(int statusCode) {
						disProgress();
						AppConfig.requestFail("网络好像不太给力", handler);
					}

				});
		showProgress("登录中...", false, loginTask);
	}

	/**
	 * 接入第三方登录，需要上传信息
	 * 
	 * @param user
	 * @param nickName
	 * @param headImgUrl
	 * @param sex
	 */
	private void startHttp(final String partner, String user, String password,
			String nickName, String headImgUrl, String sex) {
		// Third-party login: the account is the encoded platform id and the password a hash of the
		// platform token, with nickname, avatar and sex sent alongside; results take the same
		// route as plain login.
		loginTask = ApiSdk.get().startLogin(partner, user, password, nickName,
				headImgUrl, sex, appLogin.getExtraParams(),
				new ApiRequestListener() {

					@Override
					public void onSuccess(Object obj) {
						disProgress();
						AppConfig.requestSuccess(obj, handler, AppConfig.FLAG_REQUEST_SUCCESS);
					}

					@Override
					public void onError(int statusCode) {
						disProgress();
						AppConfig.requestFail("网络好像不太给力", handler);

					}

				});
		// Posted to the main thread because this overload is called from platform callbacks as
		// well as from loginNow.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				showProgress("登录中...", false, loginTask);
			}
		});

	}

	/**
	 * Looks up every view by resource name, hides the QQ and WeChat buttons when those platforms
	 * are not open, and wires the listeners; any interaction with the form stops the try-play
	 * countdown.
	 */
	private void initPage() {
		timer = new Timer();

		findPwdText = (TextView) findViewById(Utils.getResourceIdByName(
				getPackageName(), "id", "forgetPwd"));
		registerText = (TextView) findViewById(Utils.getResourceIdByName(
				getPackageName(), "id", "registerUser"));
		downBtn = (ImageButton) findViewById(Utils.getResourceIdByName(
				getPackageName(), "id", "downBtn"));
		userEdit = (EditText) findViewById(Utils.getResourceIdByName(
				getPackageName(), "id", "user"));
		pwdEdit = (EditText) findViewById(Utils.getResourceIdByName(
				getPackageName(), "id", "pwd"));
		btnLogin = (Button) findViewById(Utils.getResourceIdByName(
				getPackageName(), "id", "btn_login"));
		wechatLoginBtn = (ImageButton) findViewById(Utils.getResourceIdByName(
				getPackageName(), "id", "wechat_login"));

		qqLoginBtn = (ImageButton) findViewById(Utils.getResourceIdByName(
				getPackageName(), "id", "qq_login"));

		testPlayCountdown = (TextView) findViewById(Utils.getResourceIdByName(
				getPackageName(), "id", "testplay_countdown"));
		// 如果没有接入第三方登录， 屏蔽OPENAPI
		if (!Utils.isThirdLoginOpen(LoginActivity.this, QQ.NAME)) {
			qqLoginBtn.setVisibility(View.GONE);
		}
		if (!Utils.isThirdLoginOpen(LoginActivity.this, Wechat.NAME)) {
			wechatLoginBtn.setVisibility(View.GONE);
		}

		findPwdText.setOnClickListener(this);
		registerText.setOnClickListener(this);
		downBtn.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		qqLoginBtn.setOnClickListener(this);
		wechatLoginBtn.setOnClickListener(this);

		// 强制设置光标至文本末尾
		userEdit.setSelection(userEdit.getText().toString().length());
		// Returning false leaves the touch to the EditText itself, so focus and cursor still work.
		userEdit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				countingDown = false;
				testPlayCountdown.setVisibility(View.GONE);
				userEdit.setSelection(userEdit.getText().toString().length());
				userEdit.setError(null);
				return false;
			}
		});
		// 当账号输入框的文本发生改变则监听
		userEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The button text is the switch onClick uses: an empty account field means
				// try-play, anything else means login.
				if (s.toString().equals("")) {
					btnLogin.setText("立即试玩");
				} else {
					btnLogin.setText("登录");
				}
			}
		});

		pwdEdit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				countingDown = false;
				testPlayCountdown.setVisibility(View.GONE);
				pwdEdit.setError(null);
				return false;
			}
		});
		pwdEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any change, including a setText from code, marks the password as typed.
				isPwdChanged = true;
			}
		});

		pwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && pwdEdit.getText() != null) {
					pwdEdit.setSelection(pwdEdit.getText().toString().length());
				}
			}
		});

		// Tapping the row around a field focuses it, moves the cursor to the end, forces the soft
		// keyboard and stops the countdown.
		findViewById(Utils.getResourceId(this, "id", "pwd_line")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				countingDown = false;
				testPlayCountdown.setVisibility(View.GONE);
				pwdEdit.setError(null);
				pwdEdit.requestFocus();
				pwdEdit.setSelection(pwdEdit.getText().toString().length());
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(pwdEdit, InputMethodManager.SHOW_FORCED);
			}
		});

		findViewById(Utils.getResourceId(this, "id", "user_line")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				countingDown = false;
				testPlayCountdown.setVisibility(View.GONE);
				userEdit.setError(null);
				userEdit.requestFocus();
				userEdit.setSelection(userEdit.getText().toString().length());
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(userEdit, InputMethodManager.SHOW_FORCED);
			}
		});
	}

	/**
	 * Every click hides the countdown label, and most branches also clear countingDown. The main
	 * button's action depends on its text, which CheckUser and the account watcher set.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		testPlayCountdown.setVisibility(View.GONE);
		if (id == Utils.getResourceIdByName(getPackageName(), "id", "forgetPwd")) {
			countingDown = false;
			Bundle bundle = new Bundle();
			// Password recovery is offered only for plain accounts; for third-party partners a
			// toast points to the platform instead.
			if (TextUtils.isEmpty(userEdit.getText().toString())) {
				AppConfig.Error(this, userEdit, "请输入账号");
			} else if (partner.equals(PARTNER_QQ)) {
				AppConfig.showMyToast(this, "QQ密码请到QQ官网找回");
			} else if (partner.equals(PARTNER_WEIBO)) {
				AppConfig.showMyToast(this, "微博密码请到微博官网找回");
			} else if (partner.equals(PARTNER_WECHAT)) {
				AppConfig.showMyToast(this, "微信密码请到微信找回");
			} else {
				bundle.putString("account", userEdit.getText().toString());
				Intent intent = new Intent(LoginActivity.this, FindPwdActivity.class);
				intent.putExtras(bundle);
				// The activity hides while the child screen runs; onActivityResult shows it again
				// when the child returns without data.
				startActivityForResult(intent, AppSdk.FIND_PASSWORD_CODE);
				setVisible(false);
			}
		} else if (id == Utils.getResourceIdByName(getPackageName(), "id", "registerUser")) {
			countingDown = false;
			startIntent(RegisterActivity.class, "register");
			setVisible(false);
		} else if (id == Utils.getResourceIdByName(getPackageName(), "id", "downBtn")) {
			countingDown = false;
			// 弹出历史登录账号列表
			if (initPopWindow()) {
				// The popup is shown 5 ms later from the timer, which posts FLAG_POPWINDOW so that
				// handler opens it on the main thread; nothing is scheduled when initPopWindow
				// finds no data.
				timer.schedule(new ShowPopupTask(), 5);
			}
		} else if (id == btnLogin.getId()) {
			countingDown = false;
			if (btnLogin.getText().toString().equals("登录")) {
				loginNow();
			} else {
				testPlay();
				setVisible(false);
			}
		} else if (id == Utils.getResourceIdByName(getPackageName(), "id", "qq_login")) {
			countingDown = false;
			setVisible(false);
			qqLogin();
		} else if (id == wechatLoginBtn.getId()) {
			countingDown = false;
			setVisible(false);
			wechatLogin();
		}
	}

	/**
	 * Asks the server whether the account just logged in must still set a nickname; the reply goes
	 * through handler as FLAG_IS_CHANGE_NICKNAME to detailNicknameData. Status -1 gets its own
	 * message, separate from the network message.
	 */
	private void startHttpNickname() {
		nicknameTask = ApiSdk.get().startIsChangeNickName(
				new ApiRequestListener() {

					@Override
					public void onSuccess(Object obj) {
						disProgress();
						AppConfig.requestSuccess(obj, handler, AppConfig.FLAG_IS_CHANGE_NICKNAME);
					}

					@Override
					public void onError(int statusCode) {
						disProgress();
						if (statusCode == -1) {
							AppConfig.requestFail("服务器返回了错误的信息", handler);
						} else {
							AppConfig.requestFail("网络好像不太给力", handler);
						}
					}

				});
		showProgress("连接中...", false, nicknameTask);
	}

	/**
	 * QQ登录
	 */
	private void qqLogin() {
		// Registers QQ credentials with ShareSDK, clears any cached authorization so showUser
		// authorizes again, and waits for the listener. A completed user-info request becomes a
		// third-party login: the DES-encrypted, Base64-encoded platform user id is the account
		// name, the MD5 of the token is the password, and the QQ nickname goes into userName,
		// which dataDetail later saves.
		ShareSDK.initSDK(getApplicationContext());
		HashMap<String, Object> qq = new HashMap<String, Object>();
		qq.put("Id", "207");
		qq.put("PlatformName", QQ.NAME);
		qq.put("SortId", "7");
		qq.put("AppId", "YOUR_QQ_APP_ID");
		qq.put("AppKey", "YOUR_QQ_APP_KEY");
		qq.put("ShareByAppClient", "false");
		qq.put("Enable", "true");
		ShareSDK.setPlatformDevInfo(QQ.NAME, qq);
		final Platform plat = ShareSDK.getPlatform(QQ.NAME);

		// A null platform means QQ is unavailable, so only a toast is shown.
		if (plat == null) {
			AppConfig.showMyToast(this, "即将开放，敬请期待！");
		} else {
			plat.SSOSetting(false);
			// 删除授权登录信息
			plat.removeAccount(true);

			final PlatformActionListener paListener = new PlatformActionListener() {
				@Override
				public void onCancel(Platform arg0, int arg1) {
					Log.i("qqLogin", "onCancel");
					Message msg = new Message();
					msg.what = AppConfig.FLAG_SHOW_LOGIN_VIEW;
					// Cancel shows the form again directly through handleMessage.
					handler.handleMessage(msg);
					disProgress();
				}

				@Override
				public void onComplete(Platform platform, int action,
									   HashMap<String, Object> res) {
					Log.i("qqLogin", "onComplete");
					disProgress();
					if (action == Platform.ACTION_USER_INFOR) {
						PlatformDb platDB = platform.getDb();
						userName = platDB.getUserName();
						partner = PARTNER_QQ;
						String headImgUrl = platDB.getUserIcon();
						String sex = platDB.getUserGender();
						System.out.println("" + headImgUrl);
						String passWord = SecurityUtils.getMD5Str(platDB
								.getToken());
						try {
							String userNameLK = Base64.encode(Utils.DES_Encrypt(
									platDB.getUserId(), "YOUR_DES_KEY"));
							startHttp(partner, userNameLK, passWord, userName,
									headImgUrl, sex);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}

				@Override
				public void onError(Platform arg0, int arg1, Throwable arg2) {
					disProgress();
					Log.i("qqLogin", "onError");
					plat.removeAccount();
				}
			};
			plat.setPlatformActionListener(paListener);
			plat.showUser(null);
			// The progress dialog has no task to cancel here because the platform call owns the
			// request.
			showProgress("QQ登录中...", false, null);
		}
	}

	/**
	 * 新浪微博登录
	 */
	private void sinaLogin() {
		// Weibo counterpart of qqLogin, with SSO allowed; it is reached from loginNow when a saved
		// Weibo entry has no cached platform id.
		ShareSDK.initSDK(getApplicationContext());
		ShareSDK.removeCookieOnAuthorize(true);
		final Platform plat = ShareSDK.getPlatform(SinaWeibo.NAME);

		if (plat == null) {
			AppConfig.showMyToast(this, "即将开放，敬请期待！");
		} else {
			plat.SSOSetting(true);
			// 删除授权登录信息
			plat.removeAccount(true);

			PlatformActionListener paListener = new PlatformActionListener() {
				@Override
				public void onCancel(Platform arg0, int arg1) {
					Log.i("weiboLogin", "onCancel");
					Message msg = new Message();
					msg.what = AppConfig.FLAG_SHOW_LOGIN_VIEW;
					handler.handleMessage(msg);
					disProgress();
				}

				@Override
				public void onComplete(Platform platform, int action,
									   HashMap<String, Object> res) {
					Log.i("weiboLogin", "onComplete");
					disProgress();
					if (action == Platform.ACTION_USER_INFOR) {
						PlatformDb platDB = platform.getDb();
						userName = platDB.getUserName();
						partner = PARTNER_WEIBO;
						String headImgUrl = platDB.getUserIcon();
						String sex = platDB.getUserGender();
						String passWord = SecurityUtils.getMD5Str(platDB
								.getToken());

						Log.i("weiboLogin_userId:", "" + platDB.getUserId());
						try {
							String userNameLK = Base64.encode(Utils.DES_Encrypt(
									platDB.getUserId(), "YOUR_DES_KEY"));
							startHttp(partner, userNameLK, passWord, userName,
									headImgUrl, sex);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}

				@Override
				public void onError(Platform arg0, int arg1, Throwable arg2) {
					disProgress();
					Log.i("weiboLogin", "onError");
					plat.removeAccount();
				}
			};
			plat.setPlatformActionListener(paListener);
			plat.showUser(null);
			showProgress("微博登录中...", false, null);
		}
	}

	private boolean isWechatLogining = false;

	/**
	 * 微信授权登录
	 */
	private void wechatLogin() {
		// Starts WeChat authorization. When loginType is set the activity has no form to return
		// to, so cancel and error report fail through callBack and finish; otherwise cancel shows
		// the form again.
		WXLoginShare.getInstance(this).setIsSharing(false);
		ShareSDK.initSDK(getApplicationContext());
		ShareSDK.removeCookieOnAuthorize(true);
		final Platform plat = ShareSDK.getPlatform(Wechat.NAME);

		if (plat == null) {
			AppConfig.showMyToast(this, "即将开放，敬请期待！");
		} else {
			showProgress("启动微信...", true, null);
			plat.SSOSetting(true);
			// 删除授权登录信息
			plat.removeAccount(true);
			isWechatLogining = true;
			PlatformActionListener paListener = new PlatformActionListener() {

				@Override
				public void onCancel(Platform arg0, int arg1) {
					Log.i("wechatLogin", "onCancel");
					disProgress();
					if (loginType != null && !loginType.equals("")) {
						callBack("fail", "", "", "", "", "");
						finish();
					}

					Message msg = new Message();
					msg.what = AppConfig.FLAG_SHOW_LOGIN_VIEW;
					handler.handleMessage(msg);
					isWechatLogining = false;
				}

				@Override
				public void onComplete(Platform platform, int action,
									   HashMap<String, Object> res) {
					Log.i("wechatLogin", "onComplete");
					isWechatLogining = false;
					disProgress();
					if (action == Platform.ACTION_USER_INFOR) {
						PlatformDb platDB = platform.getDb();
						userName = platDB.getUserName();
						partner = PARTNER_WECHAT;
						String headImgUrl = platDB.getUserIcon();
						String sex = platDB.getUserGender();
						// Sex maps to 1 for exactly m, to 2 for any other value containing m, and
						// to 0 otherwise; for example, an empty gender gives 0.
						if (sex.equals("m")) {
							sex = "1";
						} else if (sex.contains("m")) {
							sex = "2";
						} else {
							sex = "0";
						}
						String unionid = (String) res.get("unionid");
						// Login continues only with a unionid. It is stored in the platform
						// database so that loginNow can reuse it for a saved WeChat entry without
						// authorizing again.
						if (unionid == null || unionid.equals("")) {
						} else {
							platDB.put("unionid", unionid);
							wechatLoginLK(unionid, userName, headImgUrl, sex);

						}
					}
				}

				@Override
				public void onError(Platform arg0, int arg1, Throwable arg2) {
					disProgress();
					isWechatLogining = false;
					Log.i("wechatLogin", "onError");
					plat.removeAccount();
					if (loginType != null && !loginType.equals("")) {
						callBack("fail", "", "", "", "", "");
						finish();
					}
				}
			};

			plat.setPlatformActionListener(paListener);
			Log.i("wechatLogin", "start...");
			plat.showUser(null);
		}
	}

	/**
	 * 微信登录时连接自己的服务端接口
	 *
	 * @param nickname
	 * @param headImgUrl
	 * @param sex
	 */
	private void wechatLoginLK(final String unionId, String nickname, String headImgUrl, String sex) {
		// Sends the WeChat profile to the server. A failed result reports fail, and finishes when
		// loginType is set. needPwd 1 opens WXSendPwdActivity, whose result arrives under
		// WX_SEND_WPD_CODE. Otherwise a LoginMsg with user type 4 goes straight to dataDetail,
		// which saves it as WeChat only if partner already holds the WeChat tag.
		showProgress("登录中...", false, null);
		loginTask = ApiSdk.get().startWXLoginDo(
				sex, nickname, headImgUrl, unionId,
				new ApiRequestListener() {
					@Override
					public void onSuccess(Object obj) {
						disProgress();
						AppWXLoginResp resp = (AppWXLoginResp) obj;
						Log.d("LoginActivity", "wx_login:" + resp);
						if (!resp.isResult()) {
							AppConfig.requestFail(resp.getMsg(), handler);
							if (loginType != null && !loginType.equals("")) {
								callBack("fail", "", "", "", "", "");
								finish();
							}
						} else {
							if (resp.getNeedPwd() == 1) {
								// 需要绑定密码，跳转至绑定密码界面
								String account = resp.getAccount();
								Intent intent = new Intent(LoginActivity.this,
										WXSendPwdActivity.class);
								intent.putExtra("account", account);
								intent.putExtra("unionId", unionId);
								startActivityForResult(intent, WX_SEND_WPD_CODE);
							} else {
								LoginMsg data = new LoginMsg();
								data.setAccess_token(resp.getAccessToken());
								data.setResult(true);
								data.setUid(resp.getOpenId());
								data.setUserType("4");
								data.setMsg("");
								dataDetail(data);
							}
						}
					}

					@Override
					public void onError(int statusCode) {
						disProgress();
						AppConfig.requestFail("网络好像不太给力", handler);
						if (loginType != null && !loginType.equals("")) {
							callBack("fail", "网络好像不太给力", "", "", "", "");
							finish();
						}
					}
				});
	}

	/**
	 * 点击 立即试玩
	 * <p>
	 * 检查本地是否存有试玩账号，有则使用该账号登录游戏，否则向服务端请求试玩账号
	 */
	private void testPlay() {
		// 检查本地是否存有试玩账号
		if (seference.isExistTryPlayAccount()) {
			// SharedPreferences数据, 本地缓存多个账号
			if (contentList == null || contentList.size() == 0) {
				// The cached list is reused when present and loaded only if empty.
				contentList = seference.getContentList();
			}
			// A saved try-play account is the first entry with userType 1. It is logged in as a
			// plain account with its stored password, and the server request below is skipped.
			for (HashMap<String, String> hm : contentList) {
				if (hm.get("userType").equals("1")) {
					userName = hm.get("account");
					userPwd = hm.get("password");
					partner = PARTNER_LK;
					startHttp(userName, userPwd);
					return;
				}
			}
		}

		// 请求试玩账号
		testPlayTask = ApiSdk.get().startTestPlay(new ApiRequestListener() {

			@Override
			public void onSuccess(Object obj) {
				disProgress();
				AppConfig.requestSuccess(obj, handler, AppConfig.FLAG_TEST_PLAY);
			}

			@Override
			public void onError(int statusCode) {
				disProgress();
				AppConfig.requestFail("网络好像不太给力", handler);
			}
		});
		// The server-issued try-play account reaches detailDataWithTestPlay through handler as
		// FLAG_TEST_PLAY; the progress dialog is tied to testPlayTask.
		showProgress("请求中...", false, testPlayTask);
	}

	/**
	 * Logs in whatever account the form holds, and userPwd decides the path. A partner tag means a
	 * saved third-party account, which reuses the cached platform session when it still has a user
	 * id and otherwise runs a fresh authorization. Anything else is a plain account checked by
	 * verify.
	 */
	private void loginNow() {
		// Hashing first means a typed password is never compared with the tags as plain text:
		// typing qq gives its MD5 digest, so only saved entries reach the third-party branches.
		if (isPwdChanged) {
			userPwd = SecurityUtils.getMD5Str(pwdEdit.getText().toString());
		}
		if (userPwd.equals(PARTNER_QQ)) {
			ShareSDK.initSDK(this);
			PlatformDb db = ShareSDK.getPlatform(QQ.NAME).getDb();
			try {
				if (TextUtils.isEmpty(db.getUserId())) {
					qqLogin();
				} else {
					String lkUserName = Base64.encode(Utils.DES_Encrypt(
							db.getUserId(), "YOUR_DES_KEY"));
					userPwd = SecurityUtils.getMD5Str(db.getToken());
					partner = PARTNER_QQ;
					startHttp(partner, lkUserName, userPwd, userName,
							db.getUserIcon(), db.getUserGender());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (userPwd.equals(PARTNER_WEIBO)) {
			ShareSDK.initSDK(this);
			PlatformDb db = ShareSDK.getPlatform(SinaWeibo.NAME).getDb();
			if (TextUtils.isEmpty(db.getUserId())) {
				sinaLogin();
			} else {
				try {
					String lkUserName = Base64.encode(Utils.DES_Encrypt(
							db.getUserId(), "YOUR_DES_KEY"));
					userPwd = SecurityUtils.getMD5Str(db.getToken());
					partner = PARTNER_WEIBO;
					startHttp(partner, lkUserName, userPwd, userName,
							db.getUserIcon(), db.getUserGender());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (userPwd.equals(PARTNER_WECHAT)) {
			ShareSDK.initSDK(this);
			PlatformDb db = ShareSDK.getPlatform(Wechat.NAME).getDb();
			if (TextUtils.isEmpty(db.getUserId())) {
				wechatLogin();
			} else {
				partner = PARTNER_WECHAT;
				// The unionid stored when wechatLogin completed is read back here instead of
				// authorizing again.
				String unionid = db.get("unionid");

				wechatLoginLK(unionid, userName, db.getUserIcon(), db.getUserGender());
			}
		} else {
			if (verify()) {
				// The account name is taken from the field, so a name edited after picking a saved
				// entry is the one used.
				userName = userEdit.getText().toString();
				partner = PARTNER_LK;// 默认lk
				if (isPwdChanged) {
					userPwd = SecurityUtils.getMD5Str(pwdEdit.getText()
							.toString());
				}
				startHttp(userName, userPwd);
				setVisible(false);
			}
		}
	}

	/**
	 * Rejects an empty account, an empty password, the literal text null in either field, and
	 * passwords shorter than 6 characters: a 5-character password fails and a 6-character one
	 * passes. Each failure marks its field through AppConfig.Error.
	 */
	private boolean verify() {
		boolean valid = false;
		if (userEdit.getText() == null
				|| userEdit.getText().toString().equals("null")
				|| userEdit.getText().toString().equals("")) {
			AppConfig.Error(this, userEdit, "请输入账号");
		} else if (pwdEdit.getText() == null
				|| pwdEdit.getText().toString().equals("null")
				|| pwdEdit.getText().toString().equals("")) {
			AppConfig.Error(this, pwdEdit, "请输入密码");
		} else {
			if (pwdEdit.getText().toString().length() < 6) {
				AppConfig.Error(this, pwdEdit, "密码长度需大于6位");
			} else {
				valid = true;
			}
		}
		return valid;
	}

	/**
	 * Builds the saved-account popup, returning false after a toast when InitData finds no list.
	 * The anchor rectangle starts as line3's visible area and is widened to the right to cover the
	 * account field and the drop-down button. Example: line3 spanning 100 to 400, field width 300,
	 * button 60 and margins of 10 and 10 give a right edge of 780 and a popup width of 680.
	 */
	public boolean initPopWindow() {
		rect = new Rect();
		// 根据当前view的坐标范围设置弹出的popView的显示范围
		anchorLine = this.findViewById(Utils.getResourceIdByName(
				getPackageName(), "id", "line3"));
		anchorLine.getGlobalVisibleRect(rect);
		// 使得弹出的pop和user、downBtn一个范围
		View userView = this.findViewById(Utils.getResourceIdByName(
				getPackageName(), "id", "user"));
		View downBtn = this.findViewById(Utils.getResourceIdByName(
				getPackageName(), "id", "downBtn"));
		RelativeLayout.LayoutParams userViewParams = (RelativeLayout.LayoutParams) userView
				.getLayoutParams();
		RelativeLayout.LayoutParams downBtnParams = (RelativeLayout.LayoutParams) downBtn
				.getLayoutParams();
		rect.set(rect.left, rect.top, rect.right + userView.getWidth()
				+ downBtn.getWidth() + userViewParams.leftMargin
				+ downBtnParams.rightMargin, rect.bottom);
		// 触摸弹出框时关闭
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(Utils.getResourceIdByName(
				getPackageName(), "layout", "app_popwindow"), null);
		// Any touch on the popup content dismisses it; returning false lets the list still receive
		// the touch.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popWindow != null && popWindow.isShowing()) {
					popWindow.dismiss();
				}
				return false;
			}
		});
		if (!InitData()) {
			AppConfig.showToast(this, "亲，没有数据哦!");
			return false;
		} else {
			ListView list = (ListView) view.findViewById(Utils
					.getResourceIdByName(getPackageName(), "id", "poplist"));
			adapter = new ListAdapter(this, moreCountList, new AccountDeleteListener());
			list.setAdapter(adapter);
			popWindow = new PopupWindow(view, RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			popWindow.setFocusable(true);
			popWindow.setBackgroundDrawable(new PaintDrawable());
			popWindow.setAnimationStyle(Utils.getResourceIdByName(
					getPackageName(), "style", "Animation_popWindow"));
			popWindow.setWidth(rect.width());
			// 点击某个item，填充userEdit和pwdEdit内容
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
										int position, long arg3) {
					userEdit.setText(moreCountList.get(position));
					// 强制设置光标至文本末尾
					userEdit.setSelection(userEdit.getText().toString().length());
					// Choosing an entry fills the form from the same index of the three parallel
					// lists; the mask goes into pwdEdit, and isPwdChanged is reset after it so
					// loginNow uses the stored password.
					pwdEdit.setText("**********");
					userPwd = morePwdList.get(position);
					isPwdChanged = false;
					userName = moreCountList.get(position);

					// Only QQ and WeChat entries change partner here; a plain entry leaves it as
					// it was, and loginNow sets the plain tag when it logs in.
					if (userPwd.equals(PARTNER_QQ)) {
						partner = PARTNER_QQ;
					}
					if (userPwd.equals(PARTNER_WECHAT)) {
						partner = PARTNER_WECHAT;
					}
					AppConfig.getInstance().setUserType(moreUserTypeList.get(position));
					System.out.println("点击item user："
							+ moreCountList.get(position) + " userType:"
							+ moreUserTypeList.get(position));
					popWindow.dismiss();
				}
			});
		}
		return true;
	}

	/**
	 * 将SharedPreferences中保存的数据填充到list里
	 */
	private boolean InitData() {
		// Rebuilds the three parallel lists from seference, skipping third-party entries whose
		// platform is not open. It returns true whenever the stored list is non-null, even if
		// every entry was skipped, so the popup can open with no rows.
		moreCountList.clear();
		morePwdList.clear();
		moreUserTypeList.clear();
		// SharedPreferences数据, 本地缓存多个账号
		contentList = seference.getContentList();
		if (contentList != null) {
			for (int i = 0; i < contentList.size(); i++) {
				// 如果游戏未开放第三方登录，登录账号列表中需要屏蔽第三方账号
				if ((!Utils.isThirdLoginOpen(LoginActivity.this, QQ.NAME)
						&& contentList.get(i).get("password")
								.equals(PARTNER_QQ))
						|| (!Utils.isThirdLoginOpen(LoginActivity.this,
								SinaWeibo.NAME) && contentList.get(i)
								.get("password").equals(PARTNER_WEIBO))
						|| (!Utils.isThirdLoginOpen(LoginActivity.this,
								Wechat.NAME) && contentList.get(i)
								.get("password").equals(PARTNER_WECHAT))) {
					continue;
				}
				moreCountList.add(contentList.get(i).get("account"));
				morePwdList.add(contentList.get(i).get("password"));
				moreUserTypeList.add(contentList.get(i).get("userType"));
				System.out.println("account:"
						+ contentList.get(i).get("account") + " userType:"
						+ contentList.get(i).get("userType"));
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Runs on the timer's thread, so it only posts FLAG_POPWINDOW and leaves showing the popup to
	 * handler.
	 */
	private class ShowPopupTask extends TimerTask {
		public void run() {
			Message message = handler.obtainMessage();
			message.what = AppConfig.FLAG_POPWINDOW;
			handler.sendMessage(message);
		}
	}

	/**
	 * Deletes the row whose position is in the clicked view's tag, from seference and from all
	 * three lists at that index, keeping them parallel. When rows remain the form switches to the
	 * first one; when none remain the fields are cleared and the popup closes.
	 */
	private class AccountDeleteListener implements ListAdapter.ListApplistener {

		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			if (position >= 0) {
				// 删除这行元素的内容
				seference.deleteAccount(moreCountList.get(position));
				moreCountList.remove(position);
				morePwdList.remove(position);
				moreUserTypeList.remove(position);
				if (moreCountList.size() == 0) {
					userEdit.setText("");
					pwdEdit.setText("");
					popWindow.dismiss();
					userPwd = "";
				} else {
					// 刷新底部账号和密码
					userEdit.setText(moreCountList.get(0));
					// 强制设置光标至文本末尾
					userEdit.setSelection(userEdit.getText().toString().length());
					pwdEdit.setText("**********");
					userPwd = morePwdList.get(0);
					isPwdChanged = false;
					userName = moreCountList.get(0);
					AppConfig.getInstance().setUserType(moreUserTypeList.get(0));
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Created as a field, so it is bound to the looper of the thread that builds the activity, the
	 * main thread. Requests, the timer and the countdown thread post here so that views are only
	 * touched on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case AppConfig.FLAG_REQUEST_SUCCESS: // 登录结果
					dataDetail(msg.obj);
					break;
				case AppConfig.FLAG_POPWINDOW: // 显示历史账号列表
					// 获取当前元素上个底部的绝对坐标
					int x = rect.centerX() - rect.width() / 2;
					int y = rect.centerY() + rect.height() / 2;
					if (popWindow != null) {
						popWindow.showAtLocation(
								(View) LoginActivity.this
										.findViewById(Utils.getResourceIdByName(
												getPackageName(), "id",
												"login_layout")), Gravity.NO_GRAVITY,
								x, y);
					}
					break;
				case AppConfig.FLAG_TEST_PLAY: // 试玩账号结果
					detailDataWithTestPlay(msg.obj);
					break;
				case AppConfig.FLAG_AUTO_LOGIN: // 试玩倒计时
					// The text is updated on every tick, but the label is made visible only when
					// the count reaches 9. The tick that finds 0 queues FLAG_AUTO_LOGIN_HTTP,
					// stops the thread and hides the label.
					if (countdown <= 0) {
						handler.sendEmptyMessage(AppConfig.FLAG_AUTO_LOGIN_HTTP);
						countingDown = false;
						testPlayCountdown.setVisibility(View.GONE);
					}
					testPlayCountdown.setText("(" + countdown + ")");
					if (countdown == 9) {
						testPlayCountdown.setVisibility(View.VISIBLE);
					}
					countdown--;
					break;
				case AppConfig.FLAG_AUTO_LOGIN_HTTP: // 开始试玩
					testPlay();
					setVisible(false);
					break;
				case AppConfig.FLAG_IS_CHANGE_NICKNAME: // 昵称状态结果
					detailNicknameData(msg.obj);
					break;
				case AppConfig.FLAG_REQUEST_FAILED: // 请求失败
					AppConfig.showToast(LoginActivity.this, (String) msg.obj);
					// The form reappears on failure only when AppConfig's partner is the plain
					// tag; other launches stay hidden.
					if (AppConfig.getInstance().getPartner().equals(
							PARTNER_LK)) {
						findViewById(
								Utils.getResourceIdByName(getPackageName(), "id",
										"login_layout")).setVisibility(
								View.VISIBLE);
						setVisible(true);
					}
					break;
				case AppConfig.FLAG_SHOW_LOGIN_VIEW: // 重新显示登录界面
					findViewById(
							Utils.getResourceIdByName(getPackageName(), "id",
									"login_layout")).setVisibility(
							View.VISIBLE);
					setVisible(true);
					break;
				default:
					break;
			}
		}

	};

	/**
	 * A true result means the account has no nickname yet, so NicknameActivity opens and its
	 * result is handled under NICKNAME_CODE. Otherwise the login is reported as success with the
	 * uid and retMsg saved by dataDetail.
	 */
	private void detailNicknameData(Object object) {
		NicknameMsg msg = (NicknameMsg) object;
		if (msg.isResult()) {
			Toast.makeText(LoginActivity.this,
					"账号" + userName + " 未注册昵称，请先注册昵称！", Toast.LENGTH_SHORT)
					.show();
			Intent intent = new Intent(LoginActivity.this, NicknameActivity.class);
			startActivityForResult(intent, AppSdk.NICKNAME_CODE);
			setVisible(false);
		} else {
			callBack("success", retMsg, uid, userName,
					AppConfig.getInstance().getUserType(), AppConfig
							.getInstance().getAccess_token());
			finish();
		}
	}

	/**
	 * Handles a login reply; on success the partner field picks the save. QQ, Weibo and WeChat
	 * store the partner tag as password with fixed types 2, 3 and 4, report success and finish. A
	 * plain account stores userPwd with the server's type; type 1 then goes to the bind prompt,
	 * any other type to the nickname check. On failure the message is toasted: for Partner yunduan
	 * a dialog finishes on either button, other launches show the form again. Any exception, such
	 * as a reply of another type, is only printed.
	 */
	private void dataDetail(Object object) {
		try {
			LoginMsg msg = (LoginMsg) object;
			if (msg.isResult()) {
				uid = msg.getUid();
				String token = msg.getAccess_token();
				String userType = msg.getUserType();
				retMsg = msg.getMsg();
				System.out.println("LoginActivity_dataDetail_userType:  "
						+ msg.getUserType());
				if (partner.equals(PARTNER_QQ)) {
					userType = "2";
					seference.saveAccount(userName, partner, userType);
					AppConfig.getInstance().saveMap(userName, partner, userType);
					AppConfig.getInstance().setAccess_token(token);
					AppConfig.getInstance().setUserType(userType);
					callBack("success", retMsg, uid, userName, userType,
							token);// 返回登录成功信息
					finish();
				}
				if (partner.equals(PARTNER_WEIBO)) {
					userType = "3";
					seference.saveAccount(userName, partner, userType);
					AppConfig.getInstance().saveMap(userName, partner, userType);
					AppConfig.getInstance().setAccess_token(token);
					AppConfig.getInstance().setUserType(userType);
					callBack("success", retMsg, uid, userName, userType,
							token);// 返回登录成功信息
					finish();
				}
				if (partner.equals(PARTNER_WECHAT)) {
					userType = "4";
					seference.saveAccount(userName, partner, userType);
					AppConfig.getInstance().saveMap(userName, partner, userType);
					AppConfig.getInstance().setAccess_token(token);
					AppConfig.getInstance().setUserType(userType);
					callBack("success", retMsg, uid, userName, userType,
							token);// 返回登录成功信息
					finish();
				}
				if (partner.equals(PARTNER_LK)) {
					seference.saveAccount(userName, userPwd, userType);
					AppConfig.getInstance().saveMap(userName, userPwd, userType);
					AppConfig.getInstance().setAccess_token(token);
					AppConfig.getInstance().setUserType(userType);
					// Type 1 is the same value testPlay uses to recognise saved try-play accounts.
					if (userType.equals("1")) {
						AppSdk.AppBindAccountWithTipsInterface(this);
					} else {
						// 查询是否需要设置昵称
						startHttpNickname();
						// If the nickname was not registered, redirect it to register nickname
					}
				}

			} else { // 登录不成功：提示用户获取的msg
				AppConfig.showToast(LoginActivity.this, msg.getMsg());
				if (appLogin.getParam("Partner").equals("yunduan")) {
					new AlertDialog.Builder(LoginActivity.this)
							.setTitle("游戏登录提示")
							.setMessage(msg.getMsg())
							.setIcon(android.R.drawable.ic_dialog_info)
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											finish();
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											finish();
										}
									}).show();
				} else {
					View view = findViewById(Utils.getResourceIdByName(
							getPackageName(), "id", "login_layout"));
					if (view != null) {
						view.setVisibility(View.VISIBLE);
					}
					setVisible(true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Saves the server-issued try-play account with the password it returns and reports success at
	 * once. The locals shadow the userName field, so this path leaves the field unchanged.
	 */
	private void detailDataWithTestPlay(Object object) {
		try {
			AppTestPlay testPlay = (AppTestPlay) object;
			if (testPlay.isResult()) {
				String userName = testPlay.getUserName();
				String passWord = testPlay.getPassWord();
				String token = testPlay.getToken();
				String openId = testPlay.getOpenId();
				String userType = testPlay.getUserType();

				seference.saveAccount(userName, passWord, userType);
				AppConfig.getInstance()
						.saveMap(userName, passWord, userType);
				AppConfig.getInstance().setAccess_token(token);
				AppConfig.getInstance().setUserType(userType);
				// 返回登录成功信息
				callBack("success", testPlay.getMsg(), openId, userName,
						userType, token);
				finish();
			} else {
				AppConfig.showToast(LoginActivity.this, testPlay.getMsg());
				setVisible(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Clearing countingDown lets the countdown thread exit at its next wake-up, and cancelling the
	 * timer drops any pending popup task.
	 */
	@Override
	protected void onDestroy() {
		if (popWindow != null) {
			popWindow.dismiss();
		}
		this.disProgress();

		countingDown = false;
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Only sets the result intent; callers call finish themselves. The openId argument is stored
	 * under the key uid, and every outcome uses AppSdk.LOGIN_RESULT_CODE as the result code.
	 */
	public void callBack(String result, String msg, String openId, String userName,
						 String userType, String token) {
		Intent intent = new Intent();
		intent.putExtra("result", result);
		intent.putExtra("msg", msg);
		intent.putExtra("uid", openId);
		intent.putExtra("userName", userName);
		intent.putExtra("userType", userType);
		intent.putExtra("token", token);
		setResult(AppSdk.LOGIN_RESULT_CODE, intent);
	}

	/**
	 * Without data, back from NicknameActivity reports fail, BIND_RESULT_CODE reports success with
	 * the type from AppConfig's loginMap, and any other screen simply shows the form again. With
	 * data, the request code picks the follow-up.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data == null) {
			if (requestCode == AppSdk.NICKNAME_CODE) {
				// 在NicknameActivity中按了返回
				callBack("fail", "back", "", "", "", "");
				finish();
			} else if (requestCode == AppSdk.BIND_RESULT_CODE) {
				callBack("success", retMsg, uid, userName,
						AppConfig.getInstance().loginMap.get("userType"),
						AppConfig.getInstance().getAccess_token());
				finish();
			} else {
				setVisible(true);
			}
		} else {
			switch (requestCode) {
				case WX_SEND_WPD_CODE:
					setVisible(true);
					if (resultCode == RESULT_OK) {
						// A bound WeChat password completes login like the direct WeChat path,
						// with user type 4; dataDetail saves it as WeChat because partner already
						// held the WeChat tag before wechatLoginLK ran.
						LoginMsg resp = new LoginMsg();
						resp.setMsg("");
						resp.setResult(true);
						resp.setUid(data.getStringExtra("openId"));
						resp.setAccess_token(data.getStringExtra("access_token"));
						resp.setUserType("4");
						dataDetail(resp);
					} else {
						setVisible(true);
					}
					break;
				case AppSdk.BIND_RESULT_CODE:
					// The assignments inside the call update userName and userPwd, so dataDetail
					// saves the bound credentials after the new login.
					startHttp(
							userName = AppConfig.getInstance().loginMap.get("user"),
							userPwd = AppConfig.getInstance().loginMap.get("pwd"));
					break;
				case AppSdk.NICKNAME_CODE:
					callBack("success", retMsg, uid, userName,
							AppConfig.getInstance().getUserType(), AppConfig
									.getInstance().getAccess_token());
					finish();
					break;
				case AppSdk.REGISTER_CODE:
					// Registration reports success straight away with the uid and message it
					// returned. The form is filled only so the fields match the new account, and
					// isPwdChanged is reset after pwdEdit.setText.
					String username = data.getStringExtra("username");
					String password = data.getStringExtra("password");
					String nickname = data.getStringExtra("nickname");
					String uidFromRegister = data.getStringExtra("uid");
					String msgFromRegister = data.getStringExtra("retMsg");
					Log.i("LoginActivity", "username=" + username
							+ ",nickname=" + nickname);
					userEdit.setText(username);
					userEdit.setSelection(userEdit.getText().toString()
							.length());
					pwdEdit.setText(password);

					userName = username;
					userPwd = password;
					isPwdChanged = false;

					callBack("success", msgFromRegister,
							uidFromRegister, userName, AppConfig.getInstance()
									.getUserType(), AppConfig.getInstance()
									.getAccess_token());
					finish();

					break;

				default:
					break;
			}
		}

	}

	/**
	 * Back first closes an open popup and consumes the key. Otherwise it stops the countdown,
	 * reports fail with msg back and finishes, then passes the key on.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (popWindow != null && popWindow.isShowing()) {
				popWindow.dismiss();
				return true;
			}
			countingDown = false;
			callBack("fail", "back", "", "", "", "");
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
