/*
 * Fills a pay screen from the AppPay parcel in the host activity's intent and, on the pay button,
 * places one order for it under the pay way a subclass names. onCreate must run before
 * onCreateView, because onCreateView reads appPay. onClick sets order and dialog before the
 * request starts, and the handler that the request's listener feeds reads both. An answer with
 * what 44 goes to onOrder, which subclasses may override; any other answer is shown as a toast.
 */
package com.zaltaro.pay.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltaro.activity.ShopAppPayActivity;
import com.zaltaro.bean.AppOrder;
import com.zaltaro.bean.AppPay;
import com.zaltaro.bean.AppShopPayResult;
import com.zaltaro.common.AppConfig;
import com.zaltaro.common.CustomDialog;
import com.zaltaro.common.Utils;
import com.zaltaro.http.ApiAsyncTask;
import com.zaltaro.http.ApiRequestListener;
import com.zaltaro.http.ApiSdk;

/**
 * Base of ShopAppPayActivity's tabs: shows the goods, quantity and price of the AppPay and places
 * the order with v1/Pay/MobileGameShopPay under the tab's pay way. The order lock is released when
 * the back-end answers.
 */
public abstract class ShopPayFragment extends Fragment implements View.OnClickListener {

	/**
	 * Read from the intent extra "appPay"; onCreateView and onClick dereference it, so the extra
	 * must be present.
	 */
	protected AppPay appPay;
	private CustomDialog dialog;
	private Button btnPayNow;
	/**
	 * Replaced on each accepted click; the handler releases the one in flight.
	 */
	private AppOrder order;

	/**
	 * Built with no looper given, so its messages run on the thread that created the fragment,
	 * where the views may be touched.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissal, release and re-enabling come first, so the screen is usable again
			// whichever way the answer went and whatever onOrder does next.
			dialog.dismiss();
			order.release();
			btnPayNow.setClickable(true);
			// 44 is the code onClick gives requestSuccess; a failure carries a String message in
			// obj instead of a result.
			if (msg.what == 44) {
				onOrder((AppShopPayResult) msg.obj);
			} else {
				AppConfig.showToast(getActivity(), (String) msg.obj);
			}
		}
	};

	/** The PayWays code of the tab's channel, as ShopAppPayActivity's PAYFLATCODE_ constants. */
	protected abstract String payWay();

	/**
	 * Hands the back-end's answer on. No Alipay or WeChat pay client comes with this build, so by
	 * default a placed order stays unpaid and the screen reports that.
	 */
	protected void onOrder(AppShopPayResult result) {
		// A successful result still ends as a close, worded with the order id; an unsuccessful one
		// carries the back-end's own message.
		ShopAppPayActivity.instance.AppPayResult(ShopAppPayActivity.PAY_RESULT_CLOSE,
				result.isResult() ? "订单" + result.getOrderId() + "未完成支付" : result.getMsg());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appPay = getActivity().getIntent().getParcelableExtra("appPay");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		String pkg = getActivity().getPackageName();
		View view = inflater.inflate(Utils.getResourceIdByName(pkg, "layout", "app_shop_pay_main"), null);
		((TextView) view.findViewById(Utils.getResourceIdByName(pkg, "id", "tv_goods"))).setText(appPay.getDesc());
		((TextView) view.findViewById(Utils.getResourceIdByName(pkg, "id", "tv_select_amount")))
				.setText(String.valueOf(appPay.getCount()));
		((TextView) view.findViewById(Utils.getResourceIdByName(pkg, "id", "tv_pay_amount")))
				.setText(appPay.getAmount() + "元");
		btnPayNow = (Button) view.findViewById(Utils.getResourceIdByName(pkg, "id", "pay_now"));
		btnPayNow.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// The client order id is 26 random characters. A null order means AppOrder refused a new
		// one, and the button is left as it was.
		AppOrder tmpOrder = AppOrder.create(Utils.getRandomStr(26), appPay.getAmount(), appPay.getType(),
				appPay.getCount(), appPay.getTag());
		if (tmpOrder == null) {
			AppConfig.showMyToast(getActivity(), "充值过于频繁", Toast.LENGTH_SHORT);
			return;
		}
		order = tmpOrder;
		// Stays unclickable until the handler runs, so a second tap cannot place a second order
		// meanwhile.
		btnPayNow.setClickable(false);
		ApiAsyncTask task = ApiSdk.get().startMobileGameShopPay(getActivity(), order.getClientOrderId(),
				order.getAmount(), appPay.getDesc(), order.getType(), appPay.getCount(), payWay(),
				String.valueOf(appPay.getGameId()), new ApiRequestListener() {
					@Override
					public void onSuccess(Object obj) {
						AppConfig.requestSuccess(obj, handler, 44);
					}

					@Override
					public void onError(int statusCode) {
						AppConfig.requestFail("网络好像不太给力", handler);
					}
				});
		dialog = new CustomDialog(getActivity(), Utils.getResourceIdByName(getActivity().getPackageName(),
				"style", "MyDialog"), "请求中", task);
		// The dialog holds the task, and the back key or an outside tap does not dismiss it while
		// the request runs.
		dialog.setCancelable(false);
		dialog.show();
	}
}
