package com.zaltaro.customui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zaltaro.common.Utils;

/**
 * Asks the user to confirm a payment. The confirm button calls onConfirm; every other way of
 * closing the dialog (close icon, back key, outside touch) calls onCancel, so the caller can free
 * its pay button and release its order.
 */
public class DialogPayConfirm extends Dialog implements View.OnClickListener {

	public interface OnCloseListener {
		void onConfirm();

		void onCancel();
	}

	private OnCloseListener listener;
	private String content = "";
	private boolean confirmed = false;
	private View btnConfirm;

	public DialogPayConfirm(Context context, OnCloseListener l) {
		super(context, Utils.getResourceIdByName(context.getPackageName(), "style", "MyDialog"));
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		listener = l;
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (!confirmed) {
					listener.onCancel();
				}
			}
		});
	}

	public DialogPayConfirm setContent(String text) {
		content = text;
		return this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String pkg = getContext().getPackageName();
		setContentView(Utils.getResourceIdByName(pkg, "layout", "dialog_pay_confirm"));
		((TextView) findViewById(Utils.getResourceIdByName(pkg, "id", "tv_content"))).setText(content);
		btnConfirm = findViewById(Utils.getResourceIdByName(pkg, "id", "btn_confirm"));
		btnConfirm.setOnClickListener(this);
		findViewById(Utils.getResourceIdByName(pkg, "id", "img_close")).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == btnConfirm) {
			confirmed = true;
			dismiss();
			listener.onConfirm();
		} else {
			dismiss();
		}
	}
}
