/*
 * Shows a paged list of order records fetched through ApiSdk.startOrderList with status "3". The
 * first page loads when the fragment becomes visible, and later pages load when scrolling stops
 * with the footer row in view. Replies travel from a listener to handler, and handleData compares
 * the current and incoming list sizes to show the empty tip, end paging, build the adapter, or
 * append. The scroll listener, the request callbacks and handleData share pageIndex, isLoading and
 * isLoadOver, which allow a single request at a time and end paging once an empty page arrives.
 */
package com.zaltaro.pay.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltaro.adapter.RecordAdapter;
import com.zaltaro.bean.AppRecordItem;
import com.zaltaro.bean.AppRecords;
import com.zaltaro.common.AppConfig;
import com.zaltaro.common.Utils;
import com.zaltaro.http.ApiAsyncTask;
import com.zaltaro.http.ApiRequestListener;
import com.zaltaro.http.ApiSdk;

import java.util.ArrayList;
import java.util.List;

public class RecordSuFragment extends Fragment {
	/**
	 * Null before the first onCreateView and empty after it until the first non-empty page
	 * replaces it, which handleData reads as nothing shown yet.
	 */
	private List<AppRecordItem> data;
	
	private ListView list;
	private RecordAdapter adapter;
	/**
	 * Footer row with the loading text; attached with the first non-empty page and detached when a
	 * later page is empty.
	 */
	private View footView;
	private LinearLayout tips;
	private TextView tipsInfo;
	private TextView loading;//正在加载更多
	
	/**
	 * Holds the task returned by the latest startHttp call.
	 */
	private ApiAsyncTask task;
	private String status = "3";
	private int pageIndex = 1;
	private String pageSize = "20";
	/**
	 * Raised in startHttp and cleared by either callback; while set, neither scrolling nor
	 * visibility starts a request.
	 */
	private boolean isLoading = false;
	/**
	 * Raised when a page comes back empty and cleared only by onCreateView, so paging stays
	 * stopped for the rest of the view's life.
	 */
	private boolean isLoadOver = false;
	

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view=inflater.inflate(Utils.getResourceIdByName(getActivity().getPackageName(), "layout", "app_records"), null);
		footView=inflater.inflate(Utils.getResourceIdByName(getActivity().getPackageName(), "layout", "footer_view"), null);
		loading=(TextView)footView.findViewById(Utils.getResourceIdByName(getActivity().getPackageName(), "id", "footLoad"));
		// pageIndex and isLoadOver outlive a destroyed view, so a rebuilt view restarts at page 1.
		if(this.pageIndex > 1){
			this.pageIndex = 1;
		}
		this.isLoadOver = false;
		// No request starts here; the first page comes from setUserVisibleHint.
		initPage(view);
		return view;
	}
	
	private void initPage(View view){
		data=new ArrayList<AppRecordItem>();
		list=(ListView)view.findViewById(Utils.getResourceIdByName(getActivity().getPackageName(), "id", "list"));
		tips=(LinearLayout)view.findViewById(Utils.getResourceIdByName(getActivity().getPackageName(), "id", "tips"));
		tipsInfo=(TextView)view.findViewById(Utils.getResourceIdByName(getActivity().getPackageName(), "id", "tipsInfo"));
		
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			int lastItemIndex;// 数据集最后一项的索引

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires once scrolling stops and the row computed in onScroll is the last data
				// row.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastItemIndex == adapter.getCount() - 1) {
					if (!isLoading && !isLoadOver) {
						pageIndex += 1;
						loading.setText("正在加载");
						startHttp(pageIndex);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The second - 1 steps back over the footer. Example: first 12 and visible 9 end
				// at position 20, the footer of 20 items, giving 19, which equals getCount() - 1.
				lastItemIndex = firstVisibleItem + visibleItemCount - 1 - 1;
			}
		});
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser){
		super.setUserVisibleHint(isVisibleToUser);
		// The tab loads when it becomes visible with nothing shown and no request running.
		if(isVisibleToUser && !isLoading && (data == null || data.size() == 0)){
			// Loads whatever pageIndex holds, which onCreateView has set back to 1.
			startHttp(this.pageIndex);
		}
	}
	
	/**
	 * Receives the messages for the handler given to AppConfig.requestSuccess and requestFail and
	 * makes all view updates on the looper of the thread that builds the fragment.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case AppConfig.FLAG_REQUEST_FAILED:
				// Resets the footer text that was changed when a further page started loading.
				loading.setText("更多");
				tips.setVisibility(View.GONE);
				AppConfig.showToast(getActivity(), (String) msg.obj);
				break;
			case AppConfig.FLAG_REQUEST_SUCCESS:
				loading.setText("更多");
				tips.setVisibility(View.GONE);
				handleData(msg.obj);
				break;
			}
		};
	};
	
	private void startHttp(int page){
		this.isLoading = true;
		// The page number goes out as text together with status and pageSize.
		task = ApiSdk.get().startOrderList(this.status, String.valueOf(page), this.pageSize, new ApiRequestListener() {
			@Override
			public void onSuccess(Object object) {
				isLoading = false;
				AppConfig.requestSuccess(object, handler, AppConfig.FLAG_REQUEST_SUCCESS);
			}
			
			@Override
			public void onError(int errorCode) {
				// A further page that failed is asked for again on the next scroll.
				if(pageIndex > 1){
					// Example: page 2 fails, pageIndex returns to 1, and the next idle scroll at
					// the end requests page 2 again.
					pageIndex -= 1;
				}
				isLoading = false;
				AppConfig.requestFail("网络好像不太给力", handler);
			}
		});
	}
	
	private void handleData(Object object){
		try {
			// Any exception, such as a failed cast when the object is not AppRecords, is only
			// printed, leaving the list unchanged.
			AppRecords appRecords=(AppRecords)object;
			if(appRecords.isResult()){
				List<AppRecordItem> listItems=appRecords.getAppRecordItems();
				
				// Example: an empty first reply takes this branch, 20 items on a first reply take
				// the third, and 20 more on a later page take the last.
				if(data.size() == 0 && listItems.size() == 0){//初始化页面数据为空
					// No toast here, and the footer is not attached yet.
					isLoadOver = true;
					//显示空view
					tipsInfo.setText("没有充值数据，快点充值吧!");
				}else if(data.size() != 0 && listItems.size() == 0){//翻页但是没取到数据
					isLoadOver = true;
					tipsInfo.setText("没有充值数据，快点充值吧!");
					// The footer goes because no further page will be asked for.
					list.removeFooterView(footView);
					AppConfig.showToast(getActivity(), "亲，已经是全部数据了");
				}else if(data.size() == 0 && listItems.size() != 0){//初始化页面并且取到数据
					tipsInfo.setVisibility(View.GONE);
					// Fetches the same item list again from the reply and makes it the backing
					// list for the new adapter.
					this.data = appRecords.getAppRecordItems();
					adapter = new RecordAdapter(getActivity(), data);
					// The footer is added before setAdapter, is not selectable, and has an empty
					// string as its data.
					list.addFooterView(footView, "", false);
					list.setAdapter(adapter);
				}else{//翻页后取到服务器数据
					// Later pages go to the adapter, and data is not replaced.
					adapter.addItem(listItems);
				}
			}else{
				// For a reply the server marks as failed, only its message is shown and paging
				// state is left as it is.
				AppConfig.showToast(getActivity(), appRecords.getMsg());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
