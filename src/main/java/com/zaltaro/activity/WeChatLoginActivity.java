/*
 * Runs a login screen that either signs in on its own or reveals a WeChat login button. onCreate
 * reads an AppLogin extra. When its Partner is not "lk", it posts the passed UserName and Password
 * straight to the server. Otherwise CheckUser replays a stored WeChat account or shows the button.
 * A tap goes through ShareSDK authorization and then wechatLoginLK, which either opens
 * WXSendPwdActivity or hands a LoginMsg to dataDetail. Server replies reach dataDetail through the
 * handler, which stores the account, may chain a bind or nickname step, and ends with callBack
 * plus finish. Because partner, userName, userPwd, uid and retMsg are shared across these steps,
 * partner must be set before a reply arrives.
 */
package com.zaltaro.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.zaltaro.bean.AppLogin;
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

/**
 * Implements View.OnClickListener only for the WeChat button. The window and that button are
 * hidden together while a request or authorization runs, and are shown together again on the
 * failure and cancel paths.
 */
public class WeChatLoginActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton wechatLoginBtn;
	private AppLogin appLogin;
	private boolean flag = true;

	private List<String> moreCountList = new ArrayList<String>();
	private List<String> morePwdList = new ArrayList<String>();
	private List<String> moreUserTypeList = new ArrayList<String>();
	private List<HashMap<String, String>> contentList = new ArrayList<HashMap<String, String>>();
	private String userName;
	private String userPwd;
	/**
	 * dataDetail uses this to decide how an account is saved. It starts as "lk" and is switched to
	 * "qq", "sina" or "WeiXin" just before a third-party request, so the later reply is stored
	 * under that partner.
	 */
	private String partner = "lk";
	public static final String PARTNER_LK = "lk";
	public static final String PARTNER_QQ = "qq";
	public static final String PARTNER_WEIBO = "sina";
	public static final String PARTNER_WECHAT = "WeiXin";
	private String loginType = "";
	
	/**
	 * Holds 1 from the moment WeChat authorization starts until a listener callback resets it to
	 * 0. onResume uses it to bring the button back when the user returns from WeChat with no
	 * callback having run.
	 */
	private int isWechatLogining = 0;
	private ApiAsyncTask loginTask, nicknameTask;
	private String uid, retMsg;
	/**
	 * Request code for WXSendPwdActivity, which is opened when the server reports that the WeChat
	 * account still needs a password.
	 */
	private static final int WX_SEND_WPD_CODE = 300;
	private ApiAsyncTask testPlayTask;
	private static final int FLAG_WX_LOGIN_LK = 400;
	
	/**
	 * Dispatches outcomes handed to AppConfig.requestSuccess and requestFail. Other methods also
	 * call handleMessage directly, which runs this switch at once on the caller's thread instead
	 * of queuing it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 登录交互账号
			case AppConfig.FLAG_REQUEST_SUCCESS:
				dataDetail(msg.obj);
				break;
			case AppConfig.FLAG_REQUEST_FAILED:
				AppConfig.showToast(WeChatLoginActivity.this, (String) msg.obj);
				// Only the "lk" partner has a visible screen to fall back to. For other partners
				// the failure is only toasted and the window stays hidden.
				if (AppConfig.getInstance().getPartner().equals(PARTNER_LK)) {
					setVisible(true);
					wechatLoginBtn.setVisibility(View.VISIBLE);
				}
				break;
				
			case AppConfig.FLAG_IS_CHANGE_NICKNAME:
				detailNicknameData(msg.obj);
				break;
			case AppConfig.FLAG_SHOW_LOGIN_VIEW:
				setVisible(true);
				wechatLoginBtn.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userName = "";
		userPwd = "";		
		// The appLogin extra must be supplied, since every later step reads its params. Its
		// Partner param must also be non-null, because needShow calls equals on it.
		appLogin = (AppLogin) getIntent().getSerializableExtra("appLogin");
		AppConfig.getInstance().setSpreader(appLogin.getParam("spreader"));
		AppConfig.getInstance().setPartner(appLogin.getParam("Partner"));
		// requestWindowFeature has to run before setContentView, which is why the window flags are
		// set here and the layout is inflated afterwards.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		loginType = appLogin.getParam("login_type");
		// The layout id is resolved by name at runtime. initPage needs the layout inflated first,
		// or it cannot find the button.
		setContentView(Utils.getResourceIdByName(getPackageName(), "layout", "wechat_login"));
		initPage();
		Log.i("WeChatLoginActivity", "onCreate");
		// Any partner other than "lk" logs in at once with the credentials from the extras and
		// never shows the button. "lk" first checks the stored accounts.
		if (!needShow()) {
			userName = appLogin.getParam("UserName");
			userPwd = appLogin.getParam("Password");
			startHttp(userName, userPwd);
		} else {
			CheckUser();		
		}
	}

	@Override
	protected void onResume() {
		// Reloads userName and userPwd from the stored accounts each time the screen returns, so a
		// WeChat account saved in the meantime is picked up.
		if (needShow() && seference.isExistData()) {
			setAppropriateAccountPwd();				
		}
		
		System.out.println("isWechatLogining=" + isWechatLogining);
		// A value still at 1 means the user came back from WeChat with no callback having reset
		// it. The progress dialog is dropped, the window is shown at once, and the button follows
		// after 500 ms.
		if (isWechatLogining == 1) {
			disProgress();
			if (wechatLoginBtn != null) {
				wechatLoginBtn.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						wechatLoginBtn.setVisibility(View.VISIBLE);
					}
				}, 500);
				setVisible(true);
			}
			isWechatLogining = 0;
		}
		
		super.onResume();
	}



	/**
	 * True only for the "lk" partner, the one case in which this screen may show UI and read
	 * stored accounts.
	 */
	private boolean needShow() {
		return appLogin.getParam("Partner").equals(PARTNER_LK);
	}

	// 设置适当的账号密码
	private void setAppropriateAccountPwd() {
		// Stored third-party accounts keep the partner name in their password slot (see
		// dataDetail), so a record whose password equals "WeiXin" marks a WeChat login. The first
		// such record wins: its account becomes userName, "WeiXin" becomes userPwd, and its
		// userType goes into AppConfig. With no match, both credentials are cleared, and CheckUser
		// then has nothing to log in with.
		List<HashMap<String, String>> contentList = seference.getContentList();
		for (int i = 0; i < contentList.size(); i++) {
			String key = contentList.get(i).get("password");
			if (key.equals(PARTNER_WECHAT)) {
				partner = PARTNER_WECHAT;
				userName = contentList.get(i).get("account");
				userPwd = contentList.get(i).get("password");
				AppConfig.getInstance().setUserType(contentList.get(i).get("userType"));		
				AppConfig.getInstance().saveMap(userName, userPwd, contentList.get(i).get("userType"));
				return;
			}
		}
		userName = "";
		userPwd = "";
	}

	/**
	 * True if at least one of QQ, Sina Weibo or WeChat login is enabled according to
	 * Utils.isThirdLoginOpen.
	 */
	private boolean isThirdLoginOpen() {
		boolean qq = Utils.isThirdLoginOpen(this, QQ.NAME);
		boolean weibo = Utils.isThirdLoginOpen(this, SinaWeibo.NAME);
		boolean wechat = Utils.isThirdLoginOpen(this, Wechat.NAME);
		return (qq || weibo || wechat);
	}

	/**
	 * With third-party login enabled, any stored record counts. Otherwise only a record whose
	 * password is not a partner name counts. For example, stored records with the passwords "qq"
	 * and "WeiXin" alone give false.
	 */
	private boolean isExistAccountData() {
		boolean exist = false;
		if (isThirdLoginOpen()) {
			exist = seference.isExistData();
		} else {
			if (seference.isExistData()) {
				List<HashMap<String, String>> contentList = seference.getContentList();
				for (int i = 0; i < contentList.size(); i++) {
					if (!contentList.get(i).get("password").equals(PARTNER_QQ)
							&& !contentList.get(i).get("password").equals(PARTNER_WEIBO)
							&& !contentList.get(i).get("password").equals(PARTNER_WECHAT)) {
						exist = true;
						break;
					}
				}
			}
		}
		return exist;
	}
	
	// 检查本地账密信息
	private void CheckUser() {
		// When no usable stored account exists, or switchAccount is "true", the button is shown
		// instead of trying an automatic login.
		if (isExistAccountData()) {
			setAppropriateAccountPwd();
			if (appLogin.getParam("switchAccount").equals("true")) {
				setVisible(true);
				wechatLoginBtn.setVisibility(View.VISIBLE);
			} else {
				if (!Utils.isNetworkAvailable(WeChatLoginActivity.this)) {
					Toast.makeText(WeChatLoginActivity.this, "网络不可用，请检查", Toast.LENGTH_SHORT).show();
					// handleMessage is called directly, so the login view is restored right here
					// rather than queued behind other messages.
					Message msg = new Message();
					msg.what = AppConfig.FLAG_SHOW_LOGIN_VIEW;
					handler.handleMessage(msg);
				} else {
					// userName is non-empty only if setAppropriateAccountPwd found a stored WeChat
					// record.
					if (!TextUtils.isEmpty(userName)) {
						loginNow();
					} else {
						setVisible(true);
						wechatLoginBtn.setVisibility(View.VISIBLE);
					}
				}
			}
		} else {
			setVisible(true);
			wechatLoginBtn.setVisibility(View.VISIBLE);
		}
	}

	// 请求自己的服务器
	private void startHttp(String user, String pwd) {
		// Posts the given credentials under AppConfig's current partner. Both callbacks close the
		// progress dialog. Success goes to the handler as FLAG_REQUEST_SUCCESS for dataDetail, and
		// any error code becomes the same network failure toast.
		loginTask = ApiSdk.get().startLogin(AppConfig.getInstance().getPartner(), user, pwd, appLogin.getExtraParams(), new ApiRequestListener() {
					@Override
					public void onSuccess(Object resp) {
						disProgress();
						AppConfig.requestSuccess(resp, handler, AppConfig.FLAG_REQUEST_SUCCESS);
					}

					@Override
					public void onError(int errorCode) {
						disProgress();
						AppConfig.requestFail("网络好像不太给力", handler);
					}
				});
		// The task is passed to showProgress after it has been started, so the dialog is tied to
		// the running request.
		showProgress("登录中...", false, loginTask);
	}

	// 请求自己的服务器, 第三方接口
	private void startHttp(String partner, String user, String pwd, String nickname, String headimg, String sex) {
		// Third-party variant that sends the partner, the encrypted user id, the hashed token and
		// the profile fields. Replies take the same handler path as the plain login.
		loginTask = ApiSdk.get().startLogin(partner, user, pwd, nickname, headimg, sex, appLogin.getExtraParams(), new ApiRequestListener() {
					@Override
					public void onSuccess(Object resp) {
						disProgress();
						AppConfig.requestSuccess(resp, handler, AppConfig.FLAG_REQUEST_SUCCESS);
					}

					@Override
					public void onError(int errorCode) {
						disProgress();
						AppConfig.requestFail("网络好像不太给力", handler);
					}
				});
		// qqLogin and sinaLogin call this overload from ShareSDK listener callbacks, so the dialog
		// is shown through runOnUiThread to keep view work on the main thread.
		runOnUiThread(new Runnable() {
			public void run() {
				showProgress("登录中...", false, loginTask);
			}
		});
	}

	/**
	 * Runs right after setContentView. The window and button start hidden, so nothing flashes on
	 * screen while an automatic login is being decided.
	 */
	private void initPage() {
		wechatLoginBtn = (ImageButton) findViewById(Utils.getResourceIdByName(getPackageName(), "id", "wechat_login"));

		wechatLoginBtn.setOnClickListener(this);
		setVisible(false);
		wechatLoginBtn.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Hiding the button before authorization starts keeps a second tap from launching a
		// parallel WeChat request.
		if (id == wechatLoginBtn.getId()) {
			flag = false;
			setVisible(false);
			wechatLoginBtn.setVisibility(View.GONE);
			wechatLogin();		
		}
	}

	/**
	 * Asks the server whether the logged-in account still lacks a nickname, and routes the reply
	 * as FLAG_IS_CHANGE_NICKNAME to detailNicknameData. Error code -1 is reported as a bad server
	 * reply, and any other code as a network problem.
	 */
	private void startHttpNickname() {
		nicknameTask = ApiSdk.get().startIsChangeNickName(new ApiRequestListener() {
					@Override
					public void onSuccess(Object resp) {
						disProgress();
						AppConfig.requestSuccess(resp, handler, AppConfig.FLAG_IS_CHANGE_NICKNAME);
					}

					@Override
					public void onError(int errorCode) {
						disProgress();
						if (errorCode == -1) {
							AppConfig.requestFail("服务器返回了错误的信息", handler);
						} else {
							AppConfig.requestFail("网络好像不太给力",handler);
						}
					}
				});
		showProgress("连接中...", false, nicknameTask);
	}

	// qq登录
	private void qqLogin() {
		// 初始化
		ShareSDK.initSDK(this.getApplicationContext());
		// The platform settings are registered in code before getPlatform, so ShareSDK uses them
		// for this login.
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("Id", "207");
		hashMap.put("PlatformName", QQ.NAME);
		hashMap.put("SortId", "7");
		hashMap.put("AppId", "YOUR_QQ_APP_ID");
		hashMap.put("AppKey", "YOUR_QQ_APP_KEY");
		hashMap.put("ShareByAppClient", "false");
		hashMap.put("Enable", "true");
		ShareSDK.setPlatformDevInfo(QQ.NAME, hashMap);

		Platform plat = ShareSDK.getPlatform(QQ.NAME);
		if (plat == null) {
			AppConfig.showMyToast(this, "即将开放，敬请期待！");
		} else {
			plat.SSOSetting(false);
			// Clearing any cached authorization makes showUser start a fresh authorization every
			// time.
			plat.removeAccount(true);
			PlatformActionListener paListener = new PlatformActionListener() {

				@Override
				public void onCancel(Platform arg0, int arg1) {
					Log.i("qqLogin", "onCancel");
					Message msg = new Message();
					msg.what = AppConfig.FLAG_SHOW_LOGIN_VIEW;
					// 用户取消、失败按钮
					handler.handleMessage(msg);
					disProgress();
				}

				@Override
				public void onComplete(Platform platform, int action,
						HashMap<String, Object> res) {
					Log.i("qqLogin", "onComplete");
					disProgress();
					// Only the user-info action carries a profile. The QQ user id is DES-encrypted
					// and Base64-encoded to form the account name, and the MD5 of the access token
					// is sent as the password. The nickname is kept in userName for saving later.
					if (action == Platform.ACTION_USER_INFOR) {
						PlatformDb platDB = platform.getDb();// 获取数平台数据DB
						userName = platDB.getUserName();
						partner = PARTNER_QQ;
						String headImgUrl = platDB.getUserIcon();
						String sex = platDB.getUserGender();
						System.out.println("" + headImgUrl);
						String passWord = SecurityUtils.getMD5Str(platDB.getToken());
						try {
							String lkUserName = Base64.encode(Utils.DES_Encrypt(platDB.getUserId(), "YOUR_DES_KEY"));
							startHttp(partner, lkUserName, passWord, userName, headImgUrl, sex);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onError(Platform arg0, int arg1, Throwable arg2) {
					disProgress();
					Log.i("qqLogin", "onError");
					// Drops the partial authorization so the next attempt starts fresh.
					plat.removeAccount();
				}
			};
			plat.setPlatformActionListener(paListener);
			plat.showUser(null);
			showProgress("QQ登录中...", false, null);
		}
	}

	// 新浪微博
	private void sinaLogin() {
		// 初始化
		ShareSDK.initSDK(this.getApplicationContext());
		ShareSDK.removeCookieOnAuthorize(true);
		Platform plat = ShareSDK.getPlatform(SinaWeibo.NAME);
		if (plat == null) {
			AppConfig.showMyToast(this, "即将开放，敬请期待！");
		} else {
			plat.SSOSetting(true);
			plat.removeAccount(true);
			PlatformActionListener paListener = new PlatformActionListener() {

				@Override
				public void onCancel(Platform arg0, int arg1) {
					Log.i("weiboLogin", "onCancel");
					Message msg = new Message();
					msg.what = AppConfig.FLAG_SHOW_LOGIN_VIEW;
					// 用户取消、失败按钮
					handler.handleMessage(msg);
					disProgress();
				}

				@Override
				public void onComplete(Platform platform, int action,
						HashMap<String, Object> res) {
					Log.i("weiboLogin", "onComplete");
					disProgress();
					// Uses the same mapping as QQ: the encrypted user id is the account and the
					// hashed token the password. partner is set to "sina" before the request, so
					// dataDetail saves the account as user type 3.
					if (action == Platform.ACTION_USER_INFOR) {
						PlatformDb platDB = platform.getDb();// 获取数平台数据DB
						userName = platDB.getUserName();
						partner = PARTNER_WEIBO;
						String headImgUrl = platDB.getUserIcon();
						String sex = platDB.getUserGender();
						String passWord = SecurityUtils.getMD5Str(platDB.getToken());
						Log.i("weiboLogin_userId:", platDB.getUserId() + "");
						try {
							String lkUserName = Base64.encode(Utils.DES_Encrypt(platDB.getUserId(), "YOUR_DES_KEY"));
							startHttp(partner, lkUserName, passWord, userName, headImgUrl, sex);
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
	
	// 微信
	private void wechatLogin() {
		// Set before anything else so onResume can tell that the user left for WeChat. Each of the
		// three listener callbacks sets it back to 0.
		isWechatLogining = 1;
		WXLoginShare.getInstance(this).setIsSharing(false);
		// 初始化
		ShareSDK.initSDK(this.getApplicationContext());
		ShareSDK.removeCookieOnAuthorize(true);
		Platform plat = ShareSDK.getPlatform(Wechat.NAME);
		if (plat == null) {
			AppConfig.showMyToast(this, "即将开放，敬请期待！");
		} else {
			showProgress("微信授权中...", true, null);
			
			plat.SSOSetting(true);
			plat.removeAccount(true);
			PlatformActionListener paListener = new PlatformActionListener() {

				@Override
				public void onCancel(Platform arg0, int arg1) {
					Log.i("wechatLogin", "onCancel");
					disProgress();
					// For login_type "WX" the caller wanted WeChat only, so a cancel sets a fail
					// result and finishes. The view-restore message below still runs before the
					// finish takes effect.
					if (loginType != null && loginType.equals("WX")) {
						callBack("fail", "", "", "", "", "");
						finish();
					}
					// 用户取消、失败按钮
					Message msg = new Message();
					msg.what = AppConfig.FLAG_SHOW_LOGIN_VIEW;
					handler.handleMessage(msg);
					isWechatLogining = 0;
				}

				@Override
				public void onComplete(Platform platform, int action,
						HashMap<String, Object> res) {
					Log.i("wechatLogin", "onComplete");
					isWechatLogining = 0;
					disProgress();
					// The account is sent to the server only when WeChat returns a non-empty
					// unionid. The unionid is also written into the platform DB, so loginNow can
					// reuse it on a later launch.
					if (action == Platform.ACTION_USER_INFOR) {
						PlatformDb platDB = platform.getDb();// 获取数平台数据DB
						userName = platDB.getUserName();
						partner = PARTNER_WECHAT;
						String headImgUrl = platDB.getUserIcon();
						String sex = platDB.getUserGender();

						String unionId = (String) res.get("unionid");
						if (unionId != null && !unionId.equals("")) {
							platDB.put("unionid", unionId);
							wechatLoginLK(unionId, userName, headImgUrl, sex);
						}
					}
				}

				@Override
				public void onError(Platform arg0, int arg1, Throwable arg2) {
					disProgress();
					isWechatLogining = 0;
					Log.i("wechatLogin", "onError");
					plat.removeAccount();
					// As in onCancel, a "WX" login_type turns the error into a fail result and
					// closes the screen.
					if (loginType != null && loginType.equals("WX")) {
						callBack("fail", "", "", "", "", "");
						finish();
					}
				}
			};
			plat.setPlatformActionListener(paListener);
			plat.showUser(null);
		}
	}

	/**
	 * 微信登录
	 * @param wxUnionId
	 * @param nickname
	 * @param headImgUrl
	 * @param sex
	 */
	private void wechatLoginLK(String wxUnionId, final String nickname, String headImgUrl, String sex) {
		// Sends the WeChat profile and unionid to the server. A false result is toasted and, when
		// any login_type was given, ends with a fail result. needPwd 1 opens WXSendPwdActivity
		// with the account and unionid. Otherwise a LoginMsg is built with the access token, the
		// openId as uid and user type "4", and fed to dataDetail just like a server reply.
		showProgress("登录中...", false, null);
		loginTask = ApiSdk.get().startWXLoginDo(sex, nickname, headImgUrl, wxUnionId, new ApiRequestListener() {
			@Override
			public void onSuccess(Object resp) {
				disProgress();
				AppWXLoginResp wxResp = (AppWXLoginResp) resp;
				Log.d("LoginActivity", "wx_login:" + wxResp);
				if (!wxResp.isResult()) {
					AppConfig.requestFail(wxResp.getMsg(), handler);
					if (loginType != null && !loginType.equals("")) {
						callBack("fail", "", "", "", "", "");
						finish();
					}
				} else {
					if (wxResp.getNeedPwd() == 1) {
						String account = wxResp.getAccount();
						Intent intent = new Intent(WeChatLoginActivity.this, WXSendPwdActivity.class);
						intent.putExtra("account", account);
						intent.putExtra("unionId", wxUnionId);
						startActivityForResult(intent, WX_SEND_WPD_CODE);						
					} else {
						LoginMsg loginMsg = new LoginMsg();
						loginMsg.setAccess_token(wxResp.getAccessToken());
						loginMsg.setResult(true);
						loginMsg.setUid(wxResp.getOpenId());
						// User type "4" matches the type dataDetail assigns to the WeChat partner.
						loginMsg.setUserType("4");
						loginMsg.setMsg("");
						dataDetail(loginMsg);
					}
				}
			}

			@Override
			public void onError(int errorCode) {
				disProgress();
				AppConfig.requestFail("网络好像不太给力", handler);
				if (loginType != null && !loginType.equals("")) {
					callBack("fail", "网络好像不太给力", "", "", "", "");
					finish();
				}
			}
		});
	}
	
	private void loginNow() {

		// userPwd is always "WeiXin" when CheckUser reaches this point, because
		// setAppropriateAccountPwd fills userName only together with that value.
		if (userPwd.equals(PARTNER_WECHAT)) {
			ShareSDK.initSDK(this);
			PlatformDb db = ShareSDK.getPlatform(Wechat.NAME).getDb();
			// An empty user id in ShareSDK's stored WeChat data means no earlier authorization
			// remains, so the user must tap the button. Otherwise the cached unionid, icon and
			// gender are replayed without opening WeChat.
			if (TextUtils.isEmpty(db.getUserId())) {
				setVisible(true);
				wechatLoginBtn.setVisibility(View.VISIBLE);
			} else {
				partner = PARTNER_WECHAT;
				String unionId = db.get("unionid");
				String headImgUrl = db.getUserIcon();
				String sex = db.getUserGender();
				wechatLoginLK(unionId, userName, headImgUrl,sex);
			}
		}
	}

	private void detailNicknameData(Object obj) {
		NicknameMsg nicknameMsg = (NicknameMsg) obj;
		// A true result means the account has no nickname yet, so NicknameActivity is opened and
		// the final result waits for onActivityResult. False completes the login with the uid and
		// message kept by dataDetail.
		if (nicknameMsg.isResult()) {
			Toast.makeText(this, "账号" + userName + " 未注册昵称，请先注册昵称！", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(this, NicknameActivity.class);
			startActivityForResult(intent, AppSdk.NICKNAME_CODE);
			setVisible(false);
			wechatLoginBtn.setVisibility(View.GONE);
		} else {
			callBack("success", retMsg, uid, userName,AppConfig.getInstance().getUserType(),AppConfig.getInstance().getAccess_token());
			finish();
		}
	}
	
	
	/**
	 * Handles each successful login reply, whether it came from the server or was built locally,
	 * and keeps uid and retMsg for later steps. For "qq", "sina" and "WeiXin", the server's user
	 * type is replaced by 2, 3 or 4, the partner name is stored as the password, and the screen
	 * closes with success. For "lk", the real password is stored with the server's type. A failed
	 * reply is toasted; partner "yunduan" gets a dialog whose two buttons both close the screen.
	 */
	private void dataDetail(Object obj) {
		try {
			LoginMsg loginMsg = (LoginMsg) obj;
			if (loginMsg.isResult()) {
				// 将账密信息保存到首选项
				uid = loginMsg.getUid();
				String token = loginMsg.getAccess_token();
				String userType = loginMsg.getUserType();
				retMsg = loginMsg.getMsg();
				System.out.println("LoginActivity_dataDetail_userType:  " + loginMsg.getUserType());	
				// partner holds a single value, so at most one of these four blocks runs.
				if (partner.equals(PARTNER_QQ)) {
					userType = "2";
					seference.saveAccount(userName, partner, userType);
					AppConfig.getInstance().saveMap(userName, partner, userType);
					AppConfig.getInstance().setAccess_token(token);
					AppConfig.getInstance().setUserType(userType);
					callBack("success", retMsg, uid, userName, userType,token);
					finish();
				}
				if (partner.equals(PARTNER_WEIBO)) {
					userType = "3";
					seference.saveAccount(userName, partner, userType);
					AppConfig.getInstance().saveMap(userName, partner, userType);
					AppConfig.getInstance().setAccess_token(token);
					AppConfig.getInstance().setUserType(userType);
					callBack("success", retMsg, uid, userName, userType,token);
					finish();
				}
				if (partner.equals(PARTNER_WECHAT)) {
					userType = "4";
					seference.saveAccount(userName, partner, userType);
					AppConfig.getInstance().saveMap(userName, partner, userType);
					AppConfig.getInstance().setAccess_token(token);
					AppConfig.getInstance().setUserType(userType);
					callBack("success", retMsg, uid, userName, userType,token);
					finish();
				}
				// finish is not called here. Type "1" opens the bind flow and any other type goes
				// to the nickname check, and that later step decides when the screen closes.
				if (partner.equals(PARTNER_LK)) {
					seference.saveAccount(userName, userPwd, userType);
					AppConfig.getInstance().saveMap(userName, userPwd, userType);
					AppConfig.getInstance().setAccess_token(token);
					AppConfig.getInstance().setUserType(userType);
					if (userType.equals("1")) {
						AppSdk.AppBindAccountWithTipsInterface(WeChatLoginActivity.this);
					} else { 
						//监测普通账号或者微信是否注册昵称
						startHttpNickname();
					} 
				} 
			} else {
				AppConfig.showToast(this, loginMsg.getMsg());
				if (appLogin.getParam("Partner").equals("yunduan")) {
					new AlertDialog.Builder(this)
							.setTitle("游戏登录提示")
							.setMessage(loginMsg.getMsg())
							.setIcon(android.R.drawable.ic_dialog_info)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,int which){
											WeChatLoginActivity.this.finish();
										}
									})
							.setNegativeButton("取消", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,int which){
											WeChatLoginActivity.this.finish();
										}
									}).show();
				} else {
					// The layout may not contain a login_layout view, so it is checked for null
					// before being shown.
					View v = findViewById(Utils.getResourceIdByName(getPackageName(), "id", "login_layout"));
					if (v != null) {
						v.setVisibility(View.VISIBLE);
					}
					setVisible(true);
					wechatLoginBtn.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			// A reply that is not a LoginMsg throws ClassCastException here. It is only logged,
			// and the view is left as it was.
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// 记得关闭dialog
		disProgress();
		super.onDestroy();
	}
	
	/**
	 * Only sets the result, always with LOGIN_RESULT_CODE and "success" or "fail" in the result
	 * extra. Every caller follows it with finish, so the result reaches the launching Activity.
	 */
	public void callBack(String result, String msg, String openId, String userName,String usertype, String token) {
		Intent intent = new Intent();
		intent.putExtra("result", result);
		intent.putExtra("msg", msg);
		intent.putExtra("uid", openId);
		intent.putExtra("userName", userName);
		intent.putExtra("userType", usertype);
		intent.putExtra("token", token);
		setResult(AppSdk.LOGIN_RESULT_CODE, intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null Intent means the child screen closed without data. For NicknameActivity that
		// fails the login. For the bind screen the login still completes, using the user type in
		// loginMap. Any other request code brings the button back.
		if (data == null) {
			if (requestCode == AppSdk.NICKNAME_CODE) {
				callBack("fail", "back", "", "", "", "");
				finish();
			} else if (requestCode == AppSdk.BIND_RESULT_CODE) {
				callBack("success", retMsg, uid, userName, AppConfig
						.getInstance().loginMap.get("userType"),
						AppConfig.getInstance().getAccess_token());
				finish();
			} else {
				setVisible(true);
				wechatLoginBtn.setVisibility(View.VISIBLE);
			}
		} else {
			switch (requestCode) {
			// After registration, the new credentials and the uid and message returned by the
			// register screen are used directly, without another server login.
			case AppSdk.REGISTER_CODE:
				String username = data.getStringExtra("username");
				String password = data.getStringExtra("password");
				String nickname = data.getStringExtra("nickname");
				String uidFromRegister = data.getStringExtra("uid");
				String msgFromRegister = data.getStringExtra("retMsg");
				Log.i("LoginActivity", "username=" + username
						+ ",nickname=" + nickname);

				userName = username;
				userPwd = password;
				callBack("success", msgFromRegister, uidFromRegister, userName, AppConfig
						.getInstance().getUserType(), AppConfig.getInstance()
						.getAccess_token());
				finish();
				break;
			// After a successful bind, the login is repeated with the user and pwd held in
			// AppConfig's loginMap, so the reply again goes through dataDetail.
			case AppSdk.BIND_RESULT_CODE:
				startHttp(AppConfig.getInstance().loginMap.get("user"), AppConfig.getInstance().loginMap.get("pwd"));
				break;
			case AppSdk.NICKNAME_CODE:
				callBack("success", retMsg, uid, userName, AppConfig
						.getInstance().getUserType(), AppConfig.getInstance()
						.getAccess_token());
				finish();
				break;
			// The button is restored first. On RESULT_OK, the openId and access_token from
			// WXSendPwdActivity become a WeChat LoginMsg. dataDetail saves it and closes the
			// screen, because partner was already set to "WeiXin" before wechatLoginLK ran.
			case WX_SEND_WPD_CODE:
				setVisible(true);
				wechatLoginBtn.setVisibility(View.VISIBLE);
				if (resultCode == RESULT_OK) {
					LoginMsg loginMsg = new LoginMsg();
					loginMsg.setMsg("");
					loginMsg.setResult(true);
					loginMsg.setUid(data.getStringExtra("openId"));
					loginMsg.setAccess_token(data.getStringExtra("access_token"));
					loginMsg.setUserType("4");
					dataDetail(loginMsg);
				} else {
					setVisible(true);
					wechatLoginBtn.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always ends the screen with a fail result whose msg is "back", and the key event is
		// still passed on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			flag = false;
			callBack("fail", "back", "", "", "", "");
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
