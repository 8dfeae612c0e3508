/*
 * Loads and shows the coupons for the state passed in the fragment arguments under "state".
 * onCreateView inflates the layouts, init attaches the empty mList to an adapter, and startHttp
 * sends one request, or two when the state is "used". Each reply goes through the handler to
 * handleData, which appends to mList and sets a new adapter. For "used", usedDataCount counts the
 * replies, and the merged list is sorted and shown only after the second one.
 */
package com.zaltaro.pay.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltaro.adapter.CouponAdapter;
import com.zaltaro.bean.AppCouponItem;
import com.zaltaro.bean.AppCoupons;
import com.zaltaro.common.AppConfig;
import com.zaltaro.common.Utils;
import com.zaltaro.http.ApiAsyncTask;
import com.zaltaro.http.ApiRequestListener;
import com.zaltaro.http.ApiSdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CouponFragment extends Fragment {

	private View view;
	private ListView mListView;
	private List<AppCouponItem> mList;
	private TextView loading;
	private View footView;
	private boolean isLoading = false;
	private CouponAdapter adapter;
	private ApiAsyncTask task;
	private String state;
	private boolean isLoadOver = false;
	private static final int FLAG_USED = 1000;
	private static final int FLAG_USED_LOCKED= 1001;
	private TextView tvTipsInfo;
	private LinearLayout llTips;
	/**
	 * Counts the "used" replies handled so far; the "used" list is shown when this reaches 2.
	 */
	private int usedDataCount = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(Utils.getResourceIdByName(
				getActivity().getPackageName(), "layout", "app_records"), null);

		footView = inflater.inflate(Utils.getResourceIdByName(getActivity()
				.getPackageName(), "layout", "footer_view"), null);
		loading = (TextView) footView.findViewById(Utils.getResourceIdByName(getActivity().getPackageName(), "id", "footLoad"));
		
		// state must be set before init, because init passes it to the adapter.
		state = getArguments().getString("state");

		init();

		// "used" coupons come from two requests: "used1" (locked) and "used2"
		if (state.equals("used")) {
			startHttp(state + "1");
			startHttp(state + "2");
		} else {
			startHttp(state);
		}

		return view;
	}

	/**
	 * This parameter hides the state field. Here it is the request key ("used1", "used2" or the
	 * plain state), while handleData reads the field.
	 */
	private void startHttp(final String state) {
		isLoading = true;

		task = ApiSdk.get().startCouponList(state, new ApiRequestListener() {

			@Override
			public void onSuccess(Object object) {

				isLoading = false;
				if (state.startsWith("used")) {
					Message message = new Message();
					// "used1" maps to FLAG_USED_LOCKED, so its items are marked locked. Any other
					// "used" key, such as "used2", maps to FLAG_USED.
					message.what = (state.equals("used1")) ? FLAG_USED_LOCKED : FLAG_USED;
					message.obj = object;
					handler.sendMessage(message);
				} else {
					AppConfig.requestSuccess(object, handler, AppConfig.FLAG_REQUEST_SUCCESS);
				}

			}

			@Override
			public void onError(int statusCode) {
				isLoading = false;
				AppConfig.requestFail("网络好像不太给力", handler);
			}
		});
	}

	private void init() {
		mList = new ArrayList<AppCouponItem>();

		mListView = (ListView) view.findViewById(Utils.getResourceIdByName(getActivity().getPackageName(), "id", "list"));
		llTips = (LinearLayout) view.findViewById(Utils.getResourceIdByName(getActivity().getPackageName(), "id", "tips"));
		tvTipsInfo = (TextView) view.findViewById(Utils.getResourceIdByName(getActivity().getPackageName(), "id", "tipsInfo"));
		mListView.setDivider(null);
		mListView.setBackgroundResource(Utils.getResourceIdByName(getActivity().getPackageName(), "color", "coupon_list_background"));
		
		adapter = new CouponAdapter(mList, getActivity(), state);
		mListView.setAdapter(adapter);

		footView.setBackgroundResource(Utils.getResourceIdByName(getActivity().getPackageName(), "color", "coupon_list_background"));
	}

	/**
	 * flag is 0 for a plain state and FLAG_USED or FLAG_USED_LOCKED for the two "used" halves. A
	 * reply whose isResult is false only shows its message as a toast.
	 */
	protected void handleData(Object object, int flag) {
		AppCoupons coupons = (AppCoupons) object;
		if (coupons.isResult()) {
			List<AppCouponItem> itemsList = coupons.getList();
			if (itemsList.size() > 0) {
				// The last element of each reply's list is dropped before use, so a reply with a
				// single item adds nothing.
				itemsList.remove(itemsList.size() - 1);
			}

			if (flag == FLAG_USED || flag == FLAG_USED_LOCKED) {
				// The count goes up before the empty check below, so an empty reply still counts.
				// Example: "used1" answers empty first (count 1, early return), then "used2"
				// answers with 3 items (count 2), and those 3 are sorted and shown.
				usedDataCount++;
			}

			// An empty answer ends here unless an earlier "used" answer left items to sort.
			if (itemsList.size() == 0 && mList.size() == 0)
			{
				return;
			}
			
			tvTipsInfo.setVisibility(View.GONE);
			if (flag == FLAG_USED_LOCKED) {
				for (AppCouponItem appCouponItem : itemsList)
				{
					appCouponItem.setLocked(true);
				}
			}
			mList.addAll(itemsList);
			
			if (state.equals("used")) {
				// sort only once both "used" requests have answered, newest first
				if (usedDataCount == 2) {
					Collections.sort(mList, new Comparator<AppCouponItem>() {

						@Override
						public int compare(AppCouponItem lhs,
								AppCouponItem rhs) {
							// Sorts by useDateTime, newest first. With lhs 100 and rhs 200, diff
							// is 100 and compare returns 1, so the 200 item comes first. Returning
							// the sign avoids casting a long difference to int, where a large gap
							// could wrap.
							long diff = rhs.getUseDateTime() - lhs.getUseDateTime();
							return diff > 0 ? 1 : (diff < 0 ? -1 : 0);
						}
					});
					
					adapter = new CouponAdapter(mList, getActivity(), state);
					mListView.setAdapter(adapter);
					mListView.removeFooterView(footView);
				}
					
			} else {
				adapter = new CouponAdapter(mList, getActivity(), state);
				mListView.setAdapter(adapter);
				mListView.removeFooterView(footView);
			}

		} else {
			AppConfig.showToast(getActivity(), coupons.getMsg());
		}
	}

	/**
	 * Uses the no-argument Handler constructor, so it runs on the looper of the thread that builds
	 * the fragment. The request callbacks reach the views only through it, and each of the four
	 * named cases hides the tips layout.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case AppConfig.FLAG_REQUEST_SUCCESS:
				handleData(msg.obj, 0);
				llTips.setVisibility(View.GONE);
				break;

			case AppConfig.FLAG_REQUEST_FAILED:
				// This case expects msg.obj to be the String to show.
				AppConfig.showToast(getActivity(), (String) msg.obj);
				llTips.setVisibility(View.GONE);
				break;
				
			case FLAG_USED:
				handleData(msg.obj, FLAG_USED);
				llTips.setVisibility(View.GONE);
				break;
				
			case FLAG_USED_LOCKED:
				handleData(msg.obj, FLAG_USED_LOCKED);
				llTips.setVisibility(View.GONE);
				break;

			default:
				break;
			}
		};
	};
}
