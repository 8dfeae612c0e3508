/*
 * Binds pay records to recycled app_records_item rows. The list is the one passed in, and addItem
 * appends further records to it in place before redrawing. The context must be the
 * RecordsActivity, whose intent and chargeList supply the game-money figures.
 */
package com.zaltaro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltaro.activity.RecordsActivity;
import com.zaltaro.bean.AppRecordItem;
import com.zaltaro.common.Utils;

import java.util.List;

/**
 * Rows of the pay records: date, order id, pay way and amount, the game money bought and the
 * state. The game money is amount × the "multiple" extra × the channel's rate from the records
 * screen, followed by the "gameMoney" extra.
 */
public class RecordAdapter extends BaseAdapter {

	private Context context;
	private List<AppRecordItem> data;

	public RecordAdapter(Context context, List<AppRecordItem> data) {
		this.context = context;
		this.data = data;
	}

	public void addItem(List<AppRecordItem> more) {
		data.addAll(more);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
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
					Utils.getResourceIdByName(pkg, "layout", "app_records_item"), parent, false);
		}
		AppRecordItem item = data.get(position);
		text(row, "textOne").setText(item.getCreateDate());
		text(row, "textSubOne").setText(item.getOrderId());
		text(row, "textTwo").setText(item.getPayTypeName() + " " + item.getAmount() + "元");
		text(row, "textThree").setText(gameMoney(item));
		TextView state = text(row, "textfour");
		// Status 3 and 1 show fixed success and fail strings and colors; any other status shows
		// the record's remark in grey.
		if (item.getOrderStatus() == 3) {
			state.setText(Utils.getResourceIdByName(pkg, "string", "app_pay_records_success"));
			state.setTextColor(context.getResources().getColor(
					Utils.getResourceIdByName(pkg, "color", "record_success_text")));
		} else if (item.getOrderStatus() == 1) {
			state.setText(Utils.getResourceIdByName(pkg, "string", "app_pay_records_fail"));
			state.setTextColor(context.getResources().getColor(
					Utils.getResourceIdByName(pkg, "color", "record_fail_text")));
		} else {
			state.setText(item.getRemark());
			state.setTextColor(context.getResources().getColor(
					Utils.getResourceIdByName(pkg, "color", "gray_font_color")));
		}
		return row;
	}

	private TextView text(View row, String id) {
		return (TextView) row.findViewById(Utils.getResourceIdByName(context.getPackageName(), "id", id));
	}

	/**
	 * Reads the multiple and the unit from the records screen's intent on each call; a missing or
	 * zero multiple shows only the unit.
	 */
	private String gameMoney(AppRecordItem item) {
		RecordsActivity records = (RecordsActivity) context;
		int multiple = records.getIntent().getIntExtra("multiple", 0);
		String unit = records.getIntent().getStringExtra("gameMoney");
		if (multiple == 0) {
			return unit;
		}
		// The rate comes from chargeList by the record's pay channel and is taken as 1 when the
		// map is null or has no entry.
		Double rate = records.chargeList == null ? null : records.chargeList.get(item.getPayChannel());
		// The product is cut to a whole number, e.g. amount "10.5", multiple 3 and rate 1 give
		// 31.5, shown as "31" plus the unit. An amount that is not a number throws
		// NumberFormatException.
		return (long) (Double.parseDouble(item.getAmount()) * multiple * (rate == null ? 1 : rate)) + unit;
	}
}
