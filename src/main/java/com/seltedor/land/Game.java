/*
 * Main Cocos2d-x activity for a Lua-based game, linking the engine to AppSdk and SDKCallback.
 * onCreate stores the activity in the static instance, which the static entry points such as
 * lkLogin and isInMobileNetwork depend on, so they need onCreate to have run. onCreate also
 * initialises the SDK, adds its floating icon window, starts AppService, locks portrait and keeps
 * the screen on. Between onResume and onPause, battery and Wi-Fi signal broadcasts go to
 * PhoneStateUtils, and orientation is reported to SDKCallback at both transitions. Activity
 * results are forwarded to UserPicture and SDKCallback.
 */
package com.seltedor.land;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;

import com.zaltaro.activity.AppSdk;
import com.zaltaro.assitive.AppService;
import com.zaltaro.assitive.Assitive;
import com.zaltaro.bean.AppLogin;
import com.zaltaro.common.AppInitListener;
import com.seltedor.PhoneStateUtils;
import com.seltedor.SDKCallback;
import com.seltedor.UserPicture;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class Game extends Cocos2dxActivity implements SDKCallback.PackageInfoProvider {
	
	/**
	 * Set in onCreate; static methods dereference it, so calling them before that point fails.
	 */
	public static Game instance = null;
	private UserPicture mUserPicture = null;
	private PhoneStateUtils mPhoneStateUtils;
	/**
	 * Written by lkLogin from its integer flag and passed on to AppSdk.AppSetTestInterface.
	 */
	private static boolean mUsesTestServer = false; // 是否是测试服务器
	
	@Override
	public Cocos2dxActivity getMainActivity( ) {
		return instance;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setRequestedOrientation( ORIENTATION_PORTRAIT) ;
		
		instance = this;
		// The provider is registered before checkNewInstallation, so this activity is already set
		// as provider when that call runs.
		SDKCallback.setPkgInfoProvider(instance);
		SDKCallback.checkNewInstallation();
		//初始化 appsdk
		//appID 和appKey 需要换成自己的
		AppSdk.AppInitInterface(this, 0, "YOUR_APP_KEY", "", new AppInitListener(){
	            @Override
	            public void Success(String message){
	            }
	            @Override
	            public void Fail(String message){
					// Only failure is surfaced, as a dialog built on instance; the success
					// callback does nothing.
					new AlertDialog.Builder(instance).setTitle("提示").setMessage("无法初始化老K游戏SDK，请重启游戏或重新安装。" + "\n" + "信息：" + (message == null ? "" : message)).setPositiveButton("确定", null).show();
	            }
	     });
		// The SDK's floating icon; AppService shows it while the app is in front, AppSdk.AppExitInterface removes it.
		AppSdk.icon = new Assitive(this, 0, getWindowManager()); // 0: the menu's x offset at the screen edge
		// Assitive.params is a static shared layout object: the icon sizes to its content, sits at
		// the top-left, and FLAG_NOT_FOCUSABLE leaves key input with the game window.
		Assitive.params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		Assitive.params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		Assitive.params.gravity = Gravity.LEFT | Gravity.TOP;
		Assitive.params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		getWindowManager().addView(AppSdk.icon, Assitive.params);
		startService(new Intent(this, AppService.class));

		mUserPicture = new UserPicture(this);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    
	    mPhoneStateUtils = new PhoneStateUtils();
	}
	
	@Override
	protected void onPause() {
		// Paired with the registration in onResume, so each register is matched by exactly one
		// unregister.
		unregisterReceiver(mPhoneStateUtils);
		super.onPause();
		
		SDKCallback.reportOrientation();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
		registerReceiver(mPhoneStateUtils, filter);
		
		SDKCallback.reportOrientation();
	}

	public Cocos2dxGLSurfaceView onCreateGLSurfaceView() {
		return new LuaGLSurfaceView(this);
	}
 
	static {
		// The native library is loaded when the class is initialised, before any activity method
		// runs.
		System.loadLibrary("cocos2dlua");
	}

	public static void lkLogin(int usesTestServer, String spreader, int isChangeAccount, String openVoucherashx, int autoTry ) {
		// Only the exact value 1 selects the test server; any other value selects the normal one.
		mUsesTestServer = (usesTestServer == 1);
		
		AppSdk.AppSetTestInterface(mUsesTestServer);

		AppLogin appLogin = new AppLogin();
		
		appLogin.addParam("spreader", spreader);
		try {
			// Only this parameter is URL-encoded, as UTF-8; if encoding throws, the parameter is
			// left out and login continues.
			appLogin.addParam("openVoucherashx", URLEncoder.encode(openVoucherashx, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// Any non-zero value requests an account switch; autoTry, by contrast, is always sent, as
		// "false" for 0 and "true" otherwise.
		if (isChangeAccount != 0) {
			appLogin.addParam("switchAccount", "true");
		}
		
		if( autoTry == 0 ) {
			appLogin.addParam("autoTry", "false");
		}else{
			appLogin.addParam("autoTry", "true");
		}

		//登录接口
		AppSdk.AppLoginInterface( instance, appLogin );
	}
	public static void lkLogout() {
		Log.i( "sdklogout", "" );
		// No SDK call is made; the success code 1 is delivered through queueEvent, so
		// SDKCallback.lkLogoutRes runs on the GL renderer thread.
		Cocos2dxGLSurfaceView.getInstance().queueEvent( new Runnable() {
			@Override
			public void run() {
				Log.i( "Logout", "onSuccess" );
				SDKCallback.lkLogoutRes(1);
			}
		});
	}
	
	public static String createRandomUUID() {
		return UUID.randomUUID().toString();
	}
	
	public static String getDeviceAttributes() {
        return AppSdk.getDeviceAttributes();    
    }
	
	public static String getDeviceID() {
		return AppSdk.getDeviceID();    
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{	
		super.onActivityResult( requestCode, resultCode, intent );
		
		mUserPicture.onActivityResult(requestCode, resultCode, intent);
		
		// mUserPicture receives every result, but SDKCallback only receives results that carry an intent.
		if(intent != null){
			SDKCallback.onActivityResult(requestCode, resultCode, intent);
		}
	}
	
	private boolean _isInMobileNetwork(){
		ConnectivityManager cm = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (null != cm){
			NetworkInfo ni = cm.getActiveNetworkInfo();
			if (ni != null && ni.getType() == ConnectivityManager.TYPE_MOBILE) {
				return true;
			}
		}
		return false;
	}
	
	public static boolean isInMobileNetwork(){
		// Returns false when there is no connectivity service, no active network, or the active
		// network is not mobile.
		return instance._isInMobileNetwork();
	}
	
	public static boolean setDeviceOrientation( int orientation ){
		return SDKCallback._setDeviceOrientation( orientation );
	}
	
	static final int ORIENTATION_LANDSCAPE = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
	static final int ORIENTATION_PORTRAIT = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	

    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
		// Storing the new intent makes later getIntent calls return the latest launch intent
		// instead of the one that created the activity.
		setIntent(intent);
    }
}
