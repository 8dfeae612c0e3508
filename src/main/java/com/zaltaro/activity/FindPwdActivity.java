/*
 * Password-recovery screen. It first shows the "not bound" layout and asks the server for the
 * account's bind info. The reply is posted to the main-thread handler, which either swaps in the
 * verify-code layout (a phone is bound) or shows the message and closes. In the bound layout, the
 * get-code button requests an SMS code and starts a 60-second countdown, driven by a background
 * thread that posts a tick to the same handler once a second. The confirm button submits the code;
 * on success it opens ChangePwdActivity with the account and closes this screen. The fields
 * seconds, countDownFlag and countDownRun are shared by the tick thread and the handler.
 */
package com.zaltaro.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltaro.bean.AppSimpleMsg;
import com.zaltaro.bean.AppUserBindInfo;
import com.zaltaro.common.AppConfig;
import com.zaltaro.common.Utils;
import com.zaltaro.http.ApiAsyncTask;
import com.zaltaro.http.ApiRequestListener;
import com.zaltaro.http.ApiSdk;

/**
 * "找回密码"页面
 * 
 */
public class FindPwdActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message codes for the handler; AppConfig.FLAG_REQUEST_FAILED is handled separately and
     * expects a String in obj.
     */
    private static final int FLAG_GET_BIND_INFO = 100;
    private static final int FLAG_GET_VERIFYCODE = 101;
    private static final int FLAG_CHECK_VERIFYCODE = 102;
    private static final int FLAG_GET_BIND_INFO_FAILED = 103;
    /**
     * The tick thread sends FLAG_WAIT once a second; each one updates the get-code button label
     * and advances seconds.
     */
    private static final int FLAG_WAIT = 104;

    private TextView tips;
    private ImageView closeBtn;
    private Button btnGetCode;
    private Button btnEnter;
    private EditText edtCode;
    private TextView tvMobilephoneNo;
    /**
     * Read from the "account" extra (defaults to ""), sent with every request and passed on to
     * ChangePwdActivity.
     */
    private String account;
    /**
     * Set only when the bind info has a non-empty number; sent with both the get-code and
     * check-code requests.
     */
    private String mobilephoneNo;
    /**
     * Holds the most recent request so the progress dialog can be tied to it.
     */
    private ApiAsyncTask task;
    /**
     * Ticks elapsed in the current countdown, from 0 up to 60; reset to 0 when the button label is
     * restored.
     */
    private int seconds = 0;
    /**
     * True while a countdown runs; the tick thread checks it on every pass, so clearing it ends
     * that thread.
     */
    private boolean countDownFlag;
    // Numbers the tick threads: one still asleep when the next countdown starts ends instead of ticking too.
    private int countDownRun;
    /**
     * Decides what btnEnter does: submit the code when true, simply close when false.
     */
    private boolean isBind;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any setContentView call, and initPage makes one on the next lines.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The launching intent must carry extras, because getExtras() returns null when there are
        // none and this line would then throw.
        account = getIntent().getExtras().getString("account", "");
        // Shows the not-bound layout until the account's bound phone arrives; a bound one then
        // switches to the verify-code layout.
        initPage();
        getUserBindInfo(account);
    }

    private void getUserBindInfo(String account) {
        // Both outcomes end in a handler message: success picks FLAG_GET_BIND_INFO or
        // FLAG_GET_BIND_INFO_FAILED from isResult(), and a network error sends the failure code.
        task = ApiSdk.get().startGetUserBindInfo(account, new ApiRequestListener() {

            @Override
            public void onSuccess(Object obj) {
                System.out.println("onSuccess");
                disProgress();
                AppUserBindInfo data = (AppUserBindInfo) obj;
                Message message = handler.obtainMessage();
                message.obj = data;
                if (data.isResult()) {
                    message.what = FLAG_GET_BIND_INFO;
                } else {
                    message.what = FLAG_GET_BIND_INFO_FAILED;
                }
                handler.sendMessage(message);
            }

            @Override
            public void onError(int statusCode) {
                disProgress();
                // A fresh bean carrying only the network message, so the failure case in the
                // handler can read getMsg() the same way as for a server refusal.
                AppUserBindInfo data = new AppUserBindInfo();
                data.setMsg("网络好像不太给力");
                Message message = handler.obtainMessage();
                message.obj = data;
                message.what = FLAG_GET_BIND_INFO_FAILED;
                handler.sendMessage(message);
            }
        });
        showProgress("请稍候...", false, task);
    }

    private void initPage() {
        // Layouts and ids are looked up by name at run time, so resources with these exact names
        // must exist.
        setContentView(Utils.getResourceIdByName(getPackageName(), "layout", "account_get_back_not_bind"));
        // The fullscreen flag is set again after each setContentView, matching the bound layout's
        // path.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        tips = (TextView) findViewById(Utils.getResourceIdByName(getPackageName(), "id", "tv_website"));
        closeBtn = (ImageView) findViewById(Utils.getResourceIdByName(getPackageName(), "id", "iv_close"));
        // In this layout btnEnter is the acknowledge button; isBind is false here, so onClick just
        // finishes.
        btnEnter = (Button) findViewById(Utils.getResourceIdByName(getPackageName(), "id", "btn_I_know"));
        tips.setText(getResources().getString(
                Utils.getResourceIdByName(getPackageName(), "string", "account_get_back_website")));
        closeBtn.setOnClickListener(this);
        btnEnter.setOnClickListener(this);
    }

    private void initPage(Object dataObj) {
        AppUserBindInfo bindData = (AppUserBindInfo) dataObj;
        // A null or empty number falls back to the not-bound layout, and isBind stays false.
        if (TextUtils.isEmpty(bindData.getBindMobileNo())) {
            initPage();
        } else {
            // isBind is set before the layout swap, so btnEnter's click takes the submit branch
            // from then on.
            isBind = true;
            mobilephoneNo = bindData.getBindMobileNo();
            setContentView(Utils.getResourceIdByName(getPackageName(), "layout", "account_get_back_bind"));
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            btnGetCode = (Button) findViewById(Utils.getResourceIdByName(getPackageName(), "id",
                    "btn_get_verification_code"));
            btnEnter = (Button) findViewById(Utils.getResourceIdByName(getPackageName(), "id", "btn_sure"));
            closeBtn = (ImageView) findViewById(Utils.getResourceIdByName(getPackageName(), "id", "iv_close"));
            edtCode = (EditText) findViewById(Utils.getResourceIdByName(getPackageName(), "id",
                    "et_verification_code"));
            tvMobilephoneNo = (TextView) findViewById(Utils.getResourceIdByName(getPackageName(), "id",
                    "tv_phone_number"));
            // The number needs at least 8 characters or substring throws. For an 11-character
            // number, the label, then its first 2 characters, seven asterisks and its last 3 digits
            // are shown.
            StringBuilder bindPhoneNo = new StringBuilder()
                    .append("账号绑定手机：<font color=\"#00FF00\">")
                    .append(bindData.getBindMobileNo().substring(0, 2))
                    .append("*******")
                    .append(bindData.getBindMobileNo().substring(8));
            tvMobilephoneNo.setText(Html.fromHtml(bindPhoneNo.toString()));
            btnEnter.setOnClickListener(this);
            btnGetCode.setOnClickListener(this);
            closeBtn.setOnClickListener(this);
            // Touching the field clears any error; returning false lets the EditText still handle
            // the touch itself (focus, cursor).
            edtCode.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    edtCode.setError(null);
                    return false;
                }
            });
            // Tapping the surrounding code_line row clears the error, focuses the field and forces
            // the soft keyboard open.
            findViewById(Utils.getResourceId(this, "id", "code_line")).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    edtCode.setError(null);
                    edtCode.requestFocus();
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(edtCode, InputMethodManager.SHOW_FORCED);
                }
            });
        }
    }

    /**
     * Created during construction on the main thread, so handleMessage runs there; listener
     * results and ticks reach the UI only through this handler.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case FLAG_GET_BIND_INFO:
                initPage(msg.obj);
                break;
            case FLAG_GET_BIND_INFO_FAILED:
                // The same path serves a server refusal and a network error: toast the message,
                // then close.
                AppUserBindInfo bindData = (AppUserBindInfo) msg.obj;
                AppConfig.showToast(FindPwdActivity.this, bindData.getMsg());
                finish();
                break;
            case FLAG_GET_VERIFYCODE:
                AppConfig.showMyToast(FindPwdActivity.this, "请留意您的短信");
                // The flag must be true before sendMsg, or the new tick thread's loop would end at
                // once.
                countDownFlag = true;
                sendMsg();
                break;
            case AppConfig.FLAG_REQUEST_FAILED:
                AppConfig.showToast(FindPwdActivity.this, (String) msg.obj);
                // btnGetCode is null while the not-bound layout is shown.
                if (btnGetCode != null) {
                    btnGetCode.setEnabled(true);
                }
                break;
            // The code was accepted, so the screen moves to ChangePwdActivity with the account;
            // finish() removes this screen from the back stack.
            case FLAG_CHECK_VERIFYCODE:
                Bundle bundle = new Bundle();
                bundle.putString("account", account);
                Intent intent = new Intent(FindPwdActivity.this, ChangePwdActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
                break;
            // Example: seconds 0 shows "60 秒", seconds 59 shows "1 秒". At seconds 60 the label is
            // restored, seconds resets and break skips the increment; the thread then sees
            // countDownFlag false and stops.
            case FLAG_WAIT:
                if (btnGetCode != null) {
                    int currentTime = 60 - seconds;
                    if (currentTime == 0) {
                        btnGetCode.setEnabled(true);
                        countDownFlag = false;
                        btnGetCode.setText("获取验证码");
                        seconds = 0;
                        break;
                    } else {
                        btnGetCode.setText(currentTime + " 秒");
                    }
                }
                // Runs even when btnGetCode is null, so the count still advances.
                seconds++;
                break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == closeBtn.getId()) {
            finish();
        } else if (id == btnEnter.getId()) {
            if (isBind) {
                // An empty code marks the field with an error through AppConfig.Error and sends no
                // request.
                if (TextUtils.isEmpty(edtCode.getText().toString())) {
                    AppConfig.Error(this, edtCode, "不能为空");
                } else {
                    startPostCode(edtCode.getText().toString());
                }
            } else {
                finish();
            }
        } else if (id == btnGetCode.getId()) {
            // Stays disabled until the countdown ends or a failed request re-enables it, so
            // repeated taps cannot send overlapping requests.
            btnGetCode.setEnabled(false);
            startGetCode();
        }
    }

    private void sendMsg() {
        // Pre-incrementing gives this thread a unique number; the loop compares it on every pass,
        // so an older thread still asleep exits instead of ticking twice.
        final int thisRun = ++countDownRun;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (countDownFlag && thisRun == countDownRun) {
                    // The tick is sent before the sleep, so the label changes at once and then
                    // once a second.
                    FindPwdActivity.this.handler.sendEmptyMessage(FLAG_WAIT);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // An interrupt is only logged; the loop keeps running while its condition
                        // holds.
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    private void startGetCode() {
        // A result of true starts the countdown through FLAG_GET_VERIFYCODE; a server refusal or
        // network error goes to AppConfig.requestFail with the handler.
        task = ApiSdk.get().startGetVerifyCode(account, mobilephoneNo, new ApiRequestListener() {

            @Override
            public void onSuccess(Object obj) {
                disProgress();
                AppSimpleMsg data = (AppSimpleMsg) obj;
                if (data.isResult()) {
                    handler.sendEmptyMessage(FLAG_GET_VERIFYCODE);
                } else {
                    AppConfig.requestFail(data.getMsg(), handler);
                }
            }

            @Override
            public void onError(int statusCode) {
                disProgress();
                AppConfig.requestFail("请求失败", handler);
            }
        });
        showProgress("请稍候...", false, task);
    }

    private void startPostCode(String code) {
        // The same pattern as startGetCode, but a passing check sends FLAG_CHECK_VERIFYCODE, which
        // leads on to changing the password.
        task = ApiSdk.get().startCheckVerifyCode(account, mobilephoneNo, code, new ApiRequestListener() {

            @Override
            public void onSuccess(Object obj) {
                disProgress();
                AppSimpleMsg data = (AppSimpleMsg) obj;
                if (data.isResult()) {
                    handler.sendEmptyMessage(FLAG_CHECK_VERIFYCODE);
                } else {
                    AppConfig.requestFail(data.getMsg(), handler);
                }
            }

            @Override
            public void onError(int statusCode) {
                disProgress();
                AppConfig.requestFail("请求失败", handler);
            }
        });
        showProgress("请稍候...", false, task);
    }

    @Override
    protected void onDestroy() {
        // Clearing the flag makes the tick thread exit on its next pass; a tick already queued may
        // still be delivered.
        countDownFlag = false;
        super.onDestroy();
    }
}
