/*
 * Shows a list of payment choices in a layout named by the caller and forwards item taps to a
 * PayListener. The layout must hold a ListView with id "payList". A "tv_not_use_coupon" view is
 * optional; when present, tapping it dismisses the dialog and calls onCancel.
 */
package com.zaltaro.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltaro.adapter.PaySelectAdapter;

import java.util.List;

public class PaySelectDialog extends Dialog {

	private Context context;
	private LayoutInflater inflater;
	private PaySelectAdapter adapter;
	private PayListener listener;
	private String contentLayoutName;

	public PaySelectDialog(Context context, int theme, String contentLayoutName, List<String> dataList, PayListener listener) {
		super(context, theme);
		this.inflater = LayoutInflater.from(context);
		// The adapter is built here from dataList, before onCreate creates the view.
		this.adapter = new PaySelectAdapter(context, dataList);
		this.context = context;
		this.contentLayoutName = contentLayoutName;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View layoutView = inflater.inflate(Utils.getResourceIdByName(
				context.getPackageName(), "layout", contentLayoutName), null);
		setContentView(layoutView);
		ListView list = (ListView) layoutView.findViewById(Utils
				.getResourceIdByName(context.getPackageName(), "id", "payList"));
		TextView notUseCoupon = (TextView) layoutView.findViewById(Utils.getResourceIdByName(
				context.getPackageName(), "id", "tv_not_use_coupon"));
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Item taps are passed through unchanged and the dialog stays open, so the
				// listener decides whether to dismiss it.
				listener.onItemClick(parent, view, position, id);
			}
		});
		// A touch outside the dialog cancels it without calling the listener.
		setCanceledOnTouchOutside(true);
		// 窗口布局标志位
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR);
		// 不使用现金券
		if (null != notUseCoupon) {
			notUseCoupon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismissing before onCancel means the listener finds the dialog already
					// closed.
					PaySelectDialog.this.dismiss();
					listener.onCancel();
				}
			});
		}
	}
	
	/**
	 * Implemented by the caller; onCancel fires only from the optional "tv_not_use_coupon" view.
	 */
	public interface PayListener {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id);
		public void onCancel();
	}


}
