/*
 * Lists the dialog's choices as plain strings, one recycled text row each, with the row's position
 * as its id.
 */
package com.zaltaro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltaro.common.Utils;

import java.util.List;

/**
 * One text row per choice of the amount and coupon dialogs. The dialog's list handles the clicks.
 */
public class PaySelectAdapter extends BaseAdapter {

	private Context context;
	private List<String> rows;

	public PaySelectAdapter(Context context, List<String> rows) {
		this.context = context;
		this.rows = rows;
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast holds only while the polldown_textview2 layout's root is a TextView; any other
		// root would throw ClassCastException here or after inflating below.
		TextView row = (TextView) convertView;
		if (row == null) {
			row = (TextView) LayoutInflater.from(context).inflate(Utils.getResourceIdByName(
					context.getPackageName(), "layout", "polldown_textview2"), parent, false);
		}
		row.setText(rows.get(position));
		return row;
	}
}
