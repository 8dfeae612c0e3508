/*
 * Base screen for the SDK's activities: it removes the title bar, gives subclasses a Seference for
 * stored preferences and a helper that opens other screens with slide animations, and keeps a
 * single progress dialog that showProgress replaces and onDestroy dismisses.
 */
package com.zaltaro.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.zaltaro.common.CustomDialog;
import com.zaltaro.common.Seference;
import com.zaltaro.common.Utils;
import com.zaltaro.http.ApiAsyncTask;

public class BaseActivity extends Activity {
	public Seference seference;
	private Context mContext;
	public CustomDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this call runs first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		seference = new Seference(this);
		mContext = this;
		initData();
	}

	private void initData() {}

	/**
	 * Opens cls with an empty bundle; type "register" starts it for a result under REGISTER_CODE,
	 * and any other value, including null, starts it plainly.
	 */
	public void startIntent(Class<?> cls, String type) {
		Intent intent = new Intent();
		intent.setClass(BaseActivity.this, cls);
		Bundle data = new Bundle();
		
		
		intent.putExtras(data);
		if ("register".equals(type)) {
			startActivityForResult(intent, AppSdk.REGISTER_CODE);
		} else {
			startActivity(intent);
		}
		overridePendingTransition(Utils.getResourceIdByName(getPackageName(),
				"anim", "slide_in_right"), Utils.getResourceIdByName(
				getPackageName(), "anim", "slide_out_left"));
	}

	public void showProgress(final String message, final boolean cancelable, final ApiAsyncTask task) {

		// The dialog is built on the UI thread, so this method can be called from a background
		// task. Each call dismisses the dialog shown before and replaces the dialog field.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				disProgress();
				dialog = new CustomDialog(
						mContext, Utils.getResourceIdByName(
								getPackageName(), "style",
								"MyDialog"), message, task);
				dialog.setCancelable(cancelable);
				dialog.show();
			}
		});
	}

	/**
	 * Dismisses the dialog but keeps the reference, so a second call dismisses the same dialog
	 * again.
	 */
	public void disProgress() {
		if (null != dialog) {
			dialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {

		// Dismissing here keeps the dialog from outliving this activity's window.
		disProgress();
		super.onDestroy();
	}

}
