/*
 * Shows a loading dialog from the "app_load" layout with an optional tip text, and lets the back
 * key cancel an attached ApiAsyncTask when the dialog is cancelable. setCancelable is overridden
 * so that the back-key cancel follows the same flag as the dialog itself.
 */
package com.zaltaro.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zaltaro.http.ApiAsyncTask;

// 加载提示类
public class CustomDialog extends Dialog {

	public interface AppListener {
		public abstract void onClick();
	}

	private LayoutInflater inflater;
	private String text;
	private ApiAsyncTask task; 
	private Context context;
	private boolean cancelable;

	public CustomDialog(Context context, int theme, String text, ApiAsyncTask task) {
		super(context, theme);
		this.text = text;
		this.task = task;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.cancelable = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View layoutView = inflater.inflate(
				Utils.getResourceIdByName(
						context.getPackageName(), "layout",
						"app_load"), null);
		setContentView(layoutView);
		TextView progressTxt = (TextView) layoutView.findViewById(Utils
				.getResourceIdByName(context.getPackageName(), "id",
						"progressTips"));
		// An empty string hides the tip view; any other text, null included, is passed to setText.
		if ("".equals(text)) {
			progressTxt.setVisibility(View.GONE);
		} else {
			progressTxt.setText(text);
		}
		setCanceledOnTouchOutside(false);
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键取消正在执行的任务
		if(keyCode == KeyEvent.KEYCODE_BACK && cancelable && task != null){
			// The task is cancelled before the key goes on to the Dialog's own handling; when the
			// dialog is not cancelable, the task keeps running.
			task.cancel(true);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
		super.setCancelable(cancelable);
	}

}
