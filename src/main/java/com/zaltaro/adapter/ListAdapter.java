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
 * The login screen's remembered accounts. The list is the caller's own, which removes rows itself
 * and then calls notifyDataSetChanged. Each row's delete view carries its position as tag and
 * hands its clicks to the listener; a click elsewhere on the row goes to the list.
 */
public class ListAdapter extends BaseAdapter {

	public interface ListApplistener {
		void onClick(View v);
	}

	private Context context;
	private List<String> accounts;
	private ListApplistener listener;

	public ListAdapter(Context context, List<String> accounts, ListApplistener listener) {
		this.context = context;
		this.accounts = accounts;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return accounts.size();
	}

	@Override
	public Object getItem(int position) {
		return accounts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String pkg = context.getPackageName();
		View row = convertView;
		if (row == null) {
			row = LayoutInflater.from(context).inflate(
					Utils.getResourceIdByName(pkg, "layout", "app_pop_list"), parent, false);
		}
		((TextView) row.findViewById(Utils.getResourceIdByName(pkg, "id", "tv_account")))
				.setText(accounts.get(position));
		View delete = row.findViewById(Utils.getResourceIdByName(pkg, "id", "delete"));
		delete.setTag(Integer.valueOf(position));
		delete.setFocusable(false);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(v);
			}
		});
		return row;
	}
}
