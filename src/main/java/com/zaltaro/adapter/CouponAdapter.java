/*
 * Binds one coupon per row into a recycled coupon_item layout, looking every view, drawable and
 * color up by name through Utils. The state given at construction applies to all rows, so each
 * coupon tab needs its own adapter.
 */
package com.zaltaro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltaro.bean.AppCouponItem;
import com.zaltaro.common.Utils;

import java.util.List;

/**
 * Rows of the coupon tabs. state is "noUseI" (usable), "used" or "noUseO" (expired); used,
 * expired and locked coupons are drawn grey.
 */
public class CouponAdapter extends BaseAdapter {

	private List<AppCouponItem> list;
	private Context context;
	private String state;

	public CouponAdapter(List<AppCouponItem> list, Context context, String state) {
		this.list = list;
		this.context = context;
		this.state = state;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String pkg = context.getPackageName();
		View row = convertView;
		// A recycled row is rebound in full, so every view set below must be set on every call.
		if (row == null) {
			row = LayoutInflater.from(context).inflate(
					Utils.getResourceIdByName(pkg, "layout", "coupon_item"), parent, false);
		}
		AppCouponItem item = list.get(position);
		// A coupon counts as usable only in the "noUseI" tab and when it is not locked; this one
		// flag picks both the background and the amount's color.
		boolean usable = state.equals("noUseI") && !item.isLocked();
		row.findViewById(Utils.getResourceIdByName(pkg, "id", "llCoupon")).setBackgroundResource(
				Utils.getResourceIdByName(pkg, "drawable", usable ? "lottery_ticket" : "lottery_ticket_huise"));
		TextView money = text(row, "tvMoney");
		// The treasure is divided by 10000 and labelled 万.
		money.setText(item.getActivitiesTypeTreasure() / 10000 + "万");
		money.setTextColor(context.getResources().getColor(Utils.getResourceIdByName(pkg, "color",
				usable ? "coupon_noUseI_text" : "gray_font_color")));
		text(row, "tvGiveMoney").setText(item.getActivitiesTypeName());
		text(row, "tvSingle").setText("单笔充值满" + item.getNum1() + "元可用");
		text(row, "tvCouponNumber").setText("券号：" + item.getCode());
		// The used tab shows when the coupon was used; the other two tabs show the start and end
		// of its validity.
		text(row, "tvTime").setText(state.equals("used") ? "使用时间：" + item.getUseDate()
				: "有效期：" + item.getStartTime() + "-" + item.getEndTime());
		return row;
	}

	private TextView text(View row, String id) {
		return (TextView) row.findViewById(Utils.getResourceIdByName(context.getPackageName(), "id", id));
	}
}
