package com.zaltaro.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zaltaro.common.Utils;

/**
 * Shows the page at the "url" extra. "type" is the caller's request code. A page ends the visit by
 * going to an address that carries pay_result (success, fail or cancel) and msg; the caller then
 * gets pay_result and msg (request 10), or, when paid, msg under "result" (13 and 15). Leaving with
 * the back key gives no data, except that request 10 gets pay_result "cancel".
 */
public class AppWebActivity extends Activity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(Utils.getResourceIdByName(getPackageName(), "layout", "app_web"));
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Uri uri = Uri.parse(url);
				String payResult = uri.isHierarchical() ? uri.getQueryParameter("pay_result") : null;
				if (payResult == null) {
					return false;
				}
				end(payResult, uri.getQueryParameter("msg"));
				return true;
			}
		});
		((ViewGroup) findViewById(Utils.getResourceIdByName(getPackageName(), "id", "ll_webView")))
				.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
		findViewById(Utils.getResourceIdByName(getPackageName(), "id", "img_back"))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						back();
					}
				});
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		webView.loadUrl(intent.getStringExtra("url"));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void back() {
		if (getIntent().getIntExtra("type", 0) == 10) {
			end("cancel", "");
		} else {
			finish();
		}
	}

	private void end(String payResult, String msg) {
		// Requests 13 and 15 read any data as a payment made, so only a paid visit returns some.
		if (getIntent().getIntExtra("type", 0) == 10 || "success".equals(payResult)) {
			Intent data = new Intent();
			data.putExtra("pay_result", payResult);
			data.putExtra("msg", msg);
			data.putExtra("result", msg);
			setResult(RESULT_OK, data);
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The floating icon's menu hid the icon while its page shows; it comes back, as after the pay screens.
		AppSdk.isShow = true;
		if (AppSdk.icon != null) {
			AppSdk.icon.setVisibility(View.VISIBLE);
		}
	}
}
