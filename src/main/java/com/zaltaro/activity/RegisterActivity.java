/*
 * Hosts the registration screen, with two tabs that swap between a phone-registration fragment and
 * an account-registration fragment. Fragments are tagged with their class simple name, so initData
 * can find them again after the activity is recreated. The account tab stays visible only if a
 * remote switch, queried in onCreate, reports true. Registration details arrive through the public
 * setters. When the registration child activity returns OK, onActivityResult packs those details
 * with the returned nickname into this activity's result and then finishes.
 */
package com.zaltaro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltaro.bean.AppRegisterUserSwitch;
import com.zaltaro.common.Utils;
import com.zaltaro.fragment.BaseFragment.OnSwitchListener;
import com.zaltaro.fragment.RegisterByTelFragment;
import com.zaltaro.fragment.RegisterByUserFragment;
import com.zaltaro.http.ApiRequestListener;
import com.zaltaro.http.ApiSdk;

public class RegisterActivity extends FragmentActivity implements OnClickListener,
		OnSwitchListener {
	private ImageView ibClose;
	private RegisterByUserFragment userFragment;
	private RegisterByTelFragment telFragment;
	private TextView tvPhoneRegister, tvAccountRegister;
	/**
	 * Public so code outside this activity can reach the root layout.
	 */
	public LinearLayout wholeLayout;
	/**
	 * Filled only through the setters below and read in onActivityResult. Any value never set is
	 * passed on as null.
	 */
	private String user, pwd,uid,retMsg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(Utils.getResourceIdByName(getPackageName(),
				"layout", "app_register"));
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Called right after setContentView, so the slide animation applies to the transition that
		// opened this activity.
		overridePendingTransition(Utils.getResourceIdByName(getPackageName(),
				"anim", "slide_in_left"), Utils.getResourceIdByName(getPackageName(),
				"anim", "slide_out_right"));
		initPage();
		initData();
		
		checkUserBtnEnabled();
		
	}

	private void initPage() {
		ibClose = (ImageView) findViewById(Utils.getResourceIdByName(getPackageName(),
				"id", "iv_close"));
		tvPhoneRegister = (TextView) findViewById(Utils.getResourceIdByName(getPackageName(),
				"id", "btn_register_phone"));
		tvAccountRegister = (TextView) findViewById(Utils.getResourceIdByName(getPackageName(),
				"id", "btn_register_account"));
		wholeLayout = (LinearLayout) findViewById(Utils.getResourceIdByName(getPackageName(),
				"id", "ll_register"));

		ibClose.setOnClickListener(this);
		tvPhoneRegister.setOnClickListener(this);
		tvAccountRegister.setOnClickListener(this);
		// The phone tab starts selected. initData may flip this if a restored account fragment is
		// visible.
		tvPhoneRegister.setSelected(true);
	}

	private void initData() {
		// After a recreation the fragment manager has brought back the fragments shown before.
		telFragment = (RegisterByTelFragment) getSupportFragmentManager().findFragmentByTag(RegisterByTelFragment.class.getSimpleName());
		userFragment = (RegisterByUserFragment) getSupportFragmentManager().findFragmentByTag(RegisterByUserFragment.class.getSimpleName());
		// On a fresh start only the phone fragment is added. The account fragment is created here
		// but added later, the first time exchangeFragment shows it.
		if (telFragment == null) {
			telFragment = new RegisterByTelFragment();
			displayFragment(telFragment);
		}
		if (userFragment == null) {
			userFragment = new RegisterByUserFragment();
		} else if (!userFragment.isHidden()) {
			tvPhoneRegister.setSelected(false);
			tvAccountRegister.setSelected(true);
		}
	}

	@Override
	public void onClick(View v) {
		// These are separate ifs rather than else-ifs, but a view id can match only one of the
		// three views.
		if (v.getId() == ibClose.getId()) {
			finish();
		}
		if (v.getId() == tvPhoneRegister.getId()) {
			tvPhoneRegister.setSelected(true);
			tvAccountRegister.setSelected(false);
			exchangeFragment(userFragment, telFragment);
		}
		if (v.getId() == tvAccountRegister.getId()) {
			tvPhoneRegister.setSelected(false);
			tvAccountRegister.setSelected(true);
			exchangeFragment(telFragment, userFragment);
		}
	}

	/**
	 * Hides oldOne and either shows newOne or adds it to the frame, using the same class-name tag
	 * that initData searches for. This add-once, then show-or-hide scheme keeps each fragment's
	 * state across tab switches.
	 */
	private void exchangeFragment(Fragment oldOne, Fragment newOne) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(Utils.getResourceIdByName(getPackageName(),
				"anim", "slide_in_left"), Utils.getResourceIdByName(getPackageName(),
				"anim", "slide_out_right"));
		if (newOne.isAdded()) {
			ft.hide(oldOne).show(newOne);
		} else {
			ft.hide(oldOne).add(Utils.getResourceIdByName(getPackageName(),
					"id", "frame"), newOne, newOne.getClass().getSimpleName());
		}
		ft.commit();
	}

	private void displayFragment(Fragment fragment) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(Utils.getResourceIdByName(getPackageName(),
				"anim", "slide_in_left"), Utils.getResourceIdByName(getPackageName(),
				"anim", "slide_out_right"));
		ft.add(Utils.getResourceIdByName(getPackageName(), "id", "frame"), fragment,
				fragment.getClass().getSimpleName());
		ft.commit();
	}

	/**
	 * Fragment切换的监听
	 */
	@Override
	public void onSwitch(Fragment from) {
		
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Only this request code with RESULT_OK produces a result intent. Other results still
		// reach the finish below, leaving the result unset.
		case AppSdk.REGISTER_CODE:
			if (resultCode == RESULT_OK) {
				// Reads extras without a null check, so a RESULT_OK reply must carry an extras
				// bundle.
				Bundle bundle = data.getExtras();
				String nickname = bundle.getString("nickname");
				callBack(user, pwd, nickname, retMsg,uid);
			} 
			break;
		}
		// Runs for every request code and result, so any child activity returning here closes the
		// registration screen.
		finish();
	}
	
	public void setUser(String user){
		this.user=user;
	}
	
	public void setPwd(String pwd){
		this.pwd=pwd;
	}
	
	public void setMsg(String retMsg){
		this.retMsg=retMsg;
	}
	
	public void setUid(String uid){
		this.uid=uid;
	}
	
	/**
     * 回传注册结果
     */
    private void callBack(String user, String pwd, String nickname, String msg, String uid) {
        Intent intent = new Intent();
        intent.putExtra("username", user);
        intent.putExtra("password", pwd);
        intent.putExtra("nickname", nickname);
        intent.putExtra("retMsg", msg);
        intent.putExtra("uid", uid);
        Log.i("RegisterActivity", "username=" + user + ",nickname=" + nickname);
        setResult(RESULT_OK, intent);
    }
    
    private void checkUserBtnEnabled() {
		
		// A successful reply makes the account tab visible only if bean.isResult() is true. A
		// failed request hides the tab.
		ApiSdk.get().startRegisterUserSwitch(new ApiRequestListener() {

			@Override
			public void onSuccess(Object obj) {
				AppRegisterUserSwitch bean = (AppRegisterUserSwitch) obj;
				refreshUserBtn(bean.isResult());
			}

			@Override
			public void onError(int statusCode) {
				refreshUserBtn(false);
			}
		});
		
	}
	
	private void refreshUserBtn(final boolean enabled) {
		// Posted with runOnUiThread so the visibility change runs on the UI thread, whatever
		// thread the request listener is called on.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(enabled){
					tvAccountRegister.setVisibility(View.VISIBLE);
				}else{
					tvAccountRegister.setVisibility(View.GONE);
				}
			}
		});
	}
}
