/*
 * Screen fragment that registers an account with a username and password inside the host
 * RegisterActivity. A click on the register button runs local checks in verify, then startHttp
 * sends the request through ApiSdk. The listener callbacks post the outcome to handler, which
 * shows the failure text or passes the response to detailData. On an accepted result, detailData
 * stores the credentials, copies them onto the host activity and opens NicknameActivity for a
 * result. The terms agreement is held in ibChoose's selected flag, which starts selected and is
 * toggled by taps on rulesLayout.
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
import com.zaltaro.bean.LoginMsg;
import com.zaltaro.common.AppConfig;
import com.zaltaro.common.SecurityUtils;
import com.zaltaro.common.Seference;
import com.zaltaro.common.Utils;
import com.zaltaro.http.ApiAsyncTask;
import com.zaltaro.http.ApiRequestListener;
import com.zaltaro.http.ApiSdk;

public class RegisterByUserFragment  extends BaseFragment implements View.OnClickListener {
    private Button btnRegister;
    private EditText edtUsername, edtPassword;
    private LinearLayout rulesLayout;
    private ImageButton ibChoose;
    /**
     * Host activity, cast in onCreateView; it later receives the registered user's details and
     * starts the follow-up screen.
     */
    private RegisterActivity activity;
    /**
     * Handle from the last startHttp call, also passed to showProgress along with the progress
     * dialog.
     */
    private ApiAsyncTask task;


    /**
     * Created with no Looper, so it delivers messages on the thread that constructs the fragment.
     * what selects the branch; obj holds the response object on success or the message text on
     * failure.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case AppConfig.FLAG_REQUEST_SUCCESS:
                    detailData(msg.obj);
                    break;
                case AppConfig.FLAG_REQUEST_FAILED:
                    AppConfig.showToast(getActivity(), (String) msg.obj);

                    break;
            }
        };
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Layout and view ids are looked up by name against the host package at runtime, not
        // through R constants.
        View myView = inflater.inflate(Utils.getResourceIdByName(getActivity().getPackageName(), "layout", "register_with_user"), null);
        // The cast requires the fragment to be attached to a RegisterActivity; any other host
        // throws ClassCastException here.
        activity= (RegisterActivity) getActivity();
        initPage(myView);
        return myView;
    }

    private void initPage(View myView) {
        edtUsername = (EditText) myView.findViewById(Utils.getResourceIdByName(getActivity().getPackageName(), "id", "et_user"));
        edtUsername.requestFocus();
        edtPassword = (EditText) myView.findViewById(Utils.getResourceIdByName(getActivity().getPackageName(), "id", "et_pwd"));
        btnRegister = (Button) myView.findViewById(Utils.getResourceIdByName(getActivity().getPackageName(), "id", "btn_register_now"));
        rulesLayout = (LinearLayout) myView.findViewById(Utils.getResourceIdByName(getActivity().getPackageName(), "id", "ll_provision_rules"));
        ibChoose = (ImageButton) myView.findViewById(Utils.getResourceIdByName(getActivity().getPackageName(), "id", "ib_choose"));
        rulesLayout.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        // The terms box starts agreed, so verify passes the agreement check until the user toggles
        // it off.
        ibChoose.setSelected(true);
        // Touching a field clears its error marker; returning false lets the EditText still handle
        // the touch for focus and cursor placement.
        edtUsername.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                edtUsername.setError(null);
                return false;
            }
        });
        edtPassword.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                edtPassword.setError(null);
                return false;
            }
        });

    }

    /**
     * Checks the username before the password and stops at the first rule that fails, showing that
     * rule's message on the field or a toast for the terms box. Returns true only when the
     * username is 4 to 12 ASCII letters or digits, the password is 6 to 18, and the terms box is
     * selected. Example: "abc" fails the length check with length 3, while "abcd" passes it.
     */
    private boolean verify() {
        boolean isSuccess = false;
        // The literal text "null" is rejected the same way as an empty field.
        if (edtUsername.getText() != null && !edtUsername.getText().toString().equals("null") && !edtUsername.getText().toString().equals("")) {
            if(!isLetterOrDigit( edtUsername.getText().toString())){
                AppConfig.Error(getActivity(),edtUsername,"账号只能包含英文和数字");
            }else if (edtUsername.getText().toString().length() < 4) {
                AppConfig.Error(getActivity(),edtUsername,"账号长度需要大于4位");
            } else if (edtUsername.getText().toString().length() > 12) {
                AppConfig.Error(getActivity(),edtUsername,"账号长度不能超过12位");
            } else {
                if (edtPassword.getText() != null && !edtPassword.getText().toString().equals("null") && !edtPassword.getText().toString().equals("")) {
                    if(!isLetterOrDigit(edtPassword.getText().toString())){
                        AppConfig.Error(getActivity(),edtPassword,"密码只能包含字母和数字");
                    }else if (edtPassword.getText().toString().length() < 6) {
                        AppConfig.Error(getActivity(),edtPassword,"密码长度需要大于6位");

                    } else if (edtPassword.getText().toString().length() > 18) {
                        AppConfig.Error(getActivity(),edtPassword,"密码长度不能超过18位");

                    } else {
                        if (!ibChoose.isSelected()) {
                        	Toast.makeText(activity,"请您同意示例公司《用户服务条款》及《用户守则》", Toast.LENGTH_SHORT).show();
                        } else {
                            isSuccess = true;
                        }

                    }
                } else {
                    AppConfig.Error(getActivity(),edtPassword,"输入密码");
                }
            }
        } else {
            AppConfig.Error(getActivity(),edtUsername,"输入账号");
        }
        return isSuccess;
    }

    /**
     * Returns true when every character is an ASCII letter or digit; the test for values above 127
     * excludes letters and digits from other scripts that Character.isLetterOrDigit accepts. An
     * empty string yields true, so callers check for emptiness first. Example: "ab12" gives true,
     * while "ab_1" stops at '_' and gives false.
     */
    private boolean isLetterOrDigit(String str) {
        boolean isLetter=true;
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) > 127 || !Character.isLetterOrDigit(str.charAt(i))) {
                isLetter=false;
                break;
            }
        }
        return isLetter;
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == btnRegister.getId()) {
            if (verify()) {
                // Spreader and partner come from the AppConfig singleton and are sent along with
                // the credentials.
                startHttp(edtUsername.getText().toString(), edtPassword.getText().toString(), AppConfig.getInstance().getSpreader(), AppConfig.getInstance().getPartner());
            }
        } else if (v.getId() == rulesLayout.getId()) {
            // verify reads the selected flag, not the drawable; both are switched together so the
            // icon matches the state.
            if (ibChoose.isSelected()) {
                ibChoose.setBackgroundResource(Utils.getResourceIdByName(activity.getPackageName(), "drawable", "not_choose"));
                ibChoose.setSelected(false);
            } else {
                ibChoose.setBackgroundResource(Utils.getResourceIdByName(activity.getPackageName(), "drawable", "choose2"));
                ibChoose.setSelected(true);
            }
        }
    }

    /**
     * Starts the registration request and shows a progress dialog tied to the returned task. Both
     * callbacks dismiss the dialog first and then hand off to handler instead of touching views
     * directly.
     */
    private void startHttp(String user, String pwd, String spreader, String partner) {
        task= ApiSdk.get().startRegisterWithUser(user, pwd, spreader, partner,new ApiRequestListener() {
            @Override
            public void onSuccess(Object obj) {
                disProgress();
                AppConfig.requestSuccess(obj, handler, AppConfig.FLAG_REQUEST_SUCCESS);
            }

            @Override
            public void onError(int type) {
                disProgress();
                AppConfig.requestFail("网络好像不太给力",handler);
            }
        });
        showProgress("请稍后",true,task);
    }

    /**
     * Handles the success message; a null object or one that is not a LoginMsg ends in the catch,
     * which only prints the trace.
     */
    private void detailData(Object object) {
        try {
            LoginMsg loginMsg = (LoginMsg) object;
            // When the server accepts the account, the username and password are read again from
            // the fields, so the current field contents are what get saved and passed on.
            if (loginMsg.isResult()) {
                AppConfig.showToast(getActivity(), "恭喜" + edtUsername.getText().toString() + "注册成功！");
                activity.setVisible(false);
                Seference seference = new Seference(activity);
                // The stored account keeps the MD5 of the password, while AppConfig.saveMap and
                // the activity setters receive the entered text.
                seference.saveAccount(edtUsername.getText().toString(), SecurityUtils.getMD5Str(edtPassword.getText().toString()),loginMsg.getUserType());
                AppConfig.getInstance().saveMap(edtUsername.getText().toString(), edtPassword.getText().toString(), loginMsg.getUserType());
                AppConfig.getInstance().setAccess_token(loginMsg.getAccess_token());
                AppConfig.getInstance().setUserType(loginMsg.getUserType());
                activity.setMsg(loginMsg.getMsg());
                activity.setUid(loginMsg.getUid());
                activity.setUser(edtUsername.getText().toString());
                activity.setPwd(edtPassword.getText().toString());
                Intent intent = new Intent(activity, NicknameActivity.class);
                // Started through the host activity, so the host's onActivityResult receives the
                // result under AppSdk.REGISTER_CODE.
                getActivity().startActivityForResult(intent, AppSdk.REGISTER_CODE);
            } else {
                // A rejected registration shows the server message and leaves the form as it is.
                AppConfig.showToast(getActivity(), loginMsg.getMsg());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
