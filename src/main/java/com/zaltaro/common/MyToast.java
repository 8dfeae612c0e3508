/*
 * A Toast whose view comes from the "app_toast" layout. makeText must be called before show,
 * because it inflates the view, fills the "toastName" text, centers the toast and sets its
 * duration.
 */
package com.zaltaro.common;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class MyToast extends Toast {
	private Context context;
	private LayoutInflater inflater;

	public MyToast(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public void setView(View view) {
		super.setView(view);
	}

	public void makeText(CharSequence text, int duration) {
		View v = inflater.inflate(
				Utils.getResourceIdByName(
						context.getPackageName(), "layout", "app_toast"), null);
		TextView tv = (TextView) v.findViewById(Utils.getResourceIdByName(
				context.getPackageName(), "id", "toastName"));
		tv.setText(text);
		// Callers that want another position set gravity after makeText, since this call overrides
		// any earlier one.
		setGravity(Gravity.CENTER, 0, 0);
		setView(v);
		setDuration(duration);
	}
}
