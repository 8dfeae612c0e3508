/*
 * Base for the pay pages. onCreate copies the AppPay extra from the hosting activity's intent into
 * fields. Subclasses bind the protected TextViews, then use initView, showSelect and the coupon
 * helpers. Picking an amount stores it in currentAmount and shows amount × multiple × rate through
 * showAmount. Coupon queries post their results through AppConfig to a handler the subclass
 * supplies, and selectBestConpou or showSelectConpous then choose from couponList. Every request
 * listener shares one progress dialog field through showProgress and disProgress, and confirmOrder
 * with payAnswer wrap the order confirmation and the pay reply.
 */
package com.zaltaro.pay.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltaro.activity.AppPayActivity;
import com.zaltaro.bean.AppCouponItem;
import com.zaltaro.bean.AppCoupons;
import com.zaltaro.bean.AppOrder;
import com.zaltaro.bean.AppPay;
import com.zaltaro.common.AppConfig;
import com.zaltaro.common.CustomDialog;
import com.zaltaro.common.PaySelectDialog;
import com.zaltaro.common.Utils;
import com.zaltaro.customui.DialogPayConfirm;
import com.zaltaro.http.ApiAsyncTask;
import com.zaltaro.http.ApiRequestListener;
import com.zaltaro.http.ApiSdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

public class PayFragment extends Fragment {

	protected Activity activity;
	public AppPay appPay;
	public String subject;
	/**
	 * The preset amount, which also becomes the first currentAmount in onCreate.
	 */
	public String amount;
	public String billNo;
	public String gameMoney;
	/**
	 * Stays 1 until a subclass sets it.
	 */
	public double rate = 1;// 汇率
	public String isTest;
	public String type;
	/**
	 * Holds only the latest progress dialog; each showProgress replaces the reference, so
	 * disProgress can dismiss only the most recent one.
	 */
	public CustomDialog dialog;
	public double multiple;
	protected TextView tvSelectAmount;
	protected TextView displayAmount;
	protected TextView tvGameMoney;

	// 优惠券begin
	protected TextView tvExtMoney;
	protected TextView tvConpouTips;
	protected Button btnCoupon;
	protected EditText inputText;
	protected TextView selectCoupon;
	protected PaySelectDialog conpousDialog;
	protected PaySelectDialog payDialog;
	/**
	 * An item whose getNum1() is -1 is listed as "no coupon", and a list of one item or fewer
	 * counts as having no coupons.
	 */
	protected List<AppCouponItem> couponList = new ArrayList<AppCouponItem>();
	/**
	 * Whenever no coupon applies, this is reset to a fresh AppCouponItem instead of being left
	 * null.
	 */
	protected AppCouponItem currentCoupon = new AppCouponItem();
	// 优惠券end
	protected List<String> dataList = new ArrayList<String>();
	/**
	 * "" means no amount has been chosen; otherwise it holds the decimal digits of the chosen
	 * amount.
	 */
	protected String currentAmount = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appPay = getActivity().getIntent().getParcelableExtra("appPay");
		subject = appPay.getSubject();
		amount = appPay.getAmount();
		billNo = appPay.getBillNo();
		// A missing or empty bill number is replaced with a random UUID.
		if (billNo == null || billNo.equals("")) {
			billNo = UUID.randomUUID().toString();
		}
		gameMoney = appPay.getGameMoney();
		isTest = appPay.getIsTest();
		type = appPay.getType();
		multiple = appPay.getMultiple();
		currentAmount = amount;
	}

	/**
	 * Used with clickView to keep exactly one of three option buttons selected.
	 */
	public void resetBackground(Button btn1, Button btn2, Button btn3) {
		btn1.setSelected(false);
		btn2.setSelected(false);
		btn3.setSelected(false);
	}

	public void clickView(Button btn) {
		btn.setSelected(true);
	}

	public void initView(TextView tvSelectAmount, TextView displayAmount,
			TextView tvGameMoney) {
		tvSelectAmount.setText("选择金额");
		displayAmount.setText("0");
		tvGameMoney.setText(gameMoney);
	}

	public void initView(TextView tvSelectAmount, TextView displayAmount,
			TextView tvGameMoney, EditText edt) {
		tvSelectAmount.setText(amount + "元");
		// The amount must parse as a long; for example "6" with multiple 10 and rate 1 shows 60.
		showAmount(displayAmount, (long) (Long.parseLong(amount) * multiple * rate));
		tvGameMoney.setText(gameMoney);
		edt.setText(amount);
		edt.setSelection(edt.getText().toString().length());
		edt.setError(null);
	}

	public void showAmount(TextView textView, long fee) {
		// Values of 10000 or more are shown in ten-thousands: 123000 becomes "12.3万", and 20000
		// gives "2.0", then "2万".
		if (fee >= 10000) {
			// 以万为单位显示，去掉末尾多余的0和小数点
			StringBuilder text = new StringBuilder(String.valueOf(fee / 10000D));
			// Scans from the end: trailing '0's are skipped, a '.' is cut off with them, and any
			// other digit ends the cut just after itself.
			for (int n = text.length() - 1; n >= 0; n--) {
				if (text.charAt(n) == '0') {
					continue;
				} else if (text.charAt(n) == '.') {
					text.setLength(n);
					break;
				} else {
					text.setLength(n + 1);
					break;
				}
			}
			textView.setText(text.append("万").toString());
			return;
		}
		textView.setText(String.valueOf(fee));
	}

	protected void showSelect() {
		final List<String> showList = new ArrayList<String>();
		// Each display label is the amount with the "yuan" string appended, and the positions stay
		// aligned with dataList so a click can map back to it.
		for(String it : dataList) {
			showList.add(it
					+ (String) Utils.getResourceByName(activity, "string", "yuan"));
		}
		payDialog = new PaySelectDialog(activity, Utils.getResourceIdByName(
				activity.getPackageName(), "style", "MyDialog"),
				"app_select_amount", showList, new PaySelectDialog.PayListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The raw dataList value is stored rather than the display label, so it
						// still parses as a number.
						currentAmount = dataList.get(position);
						System.out.println("currentAmount:"+currentAmount+dataList.toString());
						payDialog.dismiss();
						// Pages without an input box leave inputText null.
						if (inputText != null) {
							inputText.setText(currentAmount);
						}
						tvSelectAmount.setText(showList.get(position));
						Log.i("PayFragment", "multiple=" + multiple + ",rate="
								+ rate + ",amount=" + currentAmount);
						// For example "100" with multiple 100 and rate 1 gives 10000, which is
						// shown as "1万".
						showAmount(displayAmount,
								(long) (Long.parseLong(currentAmount)
										* multiple * rate));
						tvGameMoney.setText(gameMoney);
					}

					@Override
					public void onCancel() {
					}

				});
		payDialog.show();
	}

	protected void showSelectConpous(String amount) {
		if (couponList.size() <= 1) {
			selectCoupon.setText(Utils.getStringRes("no_conpou"));
		} else {
			// An empty amount leaves the dialog closed.
			if (!amount.equals("")) {
				final int amountValue = Integer.parseInt(amount);
				final List<String> showList = new ArrayList<String>();
				final List<AppCouponItem> showItems = new ArrayList<AppCouponItem>();
				for (AppCouponItem it : couponList) {
					// Only coupons whose threshold (getNum1) is no more than the amount are
					// listed, and showItems keeps the same positions as showList.
					if (it.getNum1() <= amountValue) {
						showItems.add(it);
						if (it.getNum1() == -1) {
							showList.add("不使用优惠券");
						} else {
							showList.add(it.toString());
						}
					}
				}
				conpousDialog = new PaySelectDialog(activity,
						Utils.getResourceIdByName(activity.getPackageName(),
								"style", "MyDialog"),
						"app_select_conpous", showList,
						new PaySelectDialog.PayListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// The last position is handled as no coupon: the current coupon is
								// cleared and the bonus views are hidden.
								if (position == showList.size() - 1) {
									selectCoupon.setText(showList
											.get(position));
									currentCoupon = new AppCouponItem();
									tvExtMoney.setVisibility(View.GONE);
									tvConpouTips.setVisibility(View.GONE);
								} else {
									currentCoupon = showItems.get(position);
									selectCoupon.setText(showList
											.get(position));
									// The bonus is divided by 10000 and labelled in units of 万.
									tvExtMoney
											.setText("+"
													+ currentCoupon
															.getActivitiesTypeTreasure()
													/ 10000 + "万金币");
									tvExtMoney.setVisibility(View.VISIBLE);
									tvConpouTips.setVisibility(View.VISIBLE);
									inputText.setError(null);
								}
								conpousDialog.dismiss();
							}

							@Override
							public void onCancel() {
								// Backing out clears the coupon and puts back the title text.
								currentCoupon = new AppCouponItem();
								selectCoupon.setText((String) Utils
										.getResourceByName(
												activity,
												"string",
												"app_pay_select_conpous_title"));
								tvConpouTips.setVisibility(View.GONE);
								inputText.setError(null);
							}

						});
				conpousDialog.show();
			}
		}
	}

	protected void queryConpous(final Handler handler) {
		// The task goes to the progress dialog; a reply whose result is false is passed on as a
		// failure with the server's message.
		ApiAsyncTask task = ApiSdk.get().startCouponList("noUseI",
				new ApiRequestListener() {
					@Override
					public void onSuccess(Object obj) {
						disProgress();
						AppCoupons coupons = (AppCoupons) obj;
						if (coupons.isResult()) {
							AppConfig.requestSuccess(obj, handler, AppConfig.FLAG_QUERY_CONPOUS);
						} else {
							AppConfig.requestFail(coupons.getMsg(), handler);
						}
					}

					@Override
					public void onError(int statusCode) {
						disProgress();
						AppConfig.requestFail((String) Utils.getResourceByName(
								activity, "string", "bad_network"), handler);
					}
				});
		showProgress("查询中", true, task);
	}

	/**
	 * Shows no dialog of its own, yet still calls disProgress, which dismisses any progress dialog
	 * that another request has open.
	 */
	protected void queryConpousSilent(final Handler handler) {
		ApiSdk.get().startCouponList("noUseI", new ApiRequestListener() {
			@Override
			public void onSuccess(Object obj) {
				disProgress();
				AppCoupons coupons = (AppCoupons) obj;
				if (coupons.isResult()) {
					AppConfig.requestSuccess(obj, handler, AppConfig.FLAG_QUERY_CONPOUS_SILENT);
				} else {
					AppConfig.requestFail(coupons.getMsg(), handler);
				}
			}

			@Override
			public void onError(int statusCode) {
				disProgress();
				AppConfig.requestFail((String) Utils.getResourceByName(activity,
						"string", "bad_network"), handler);
			}
		});
	}

	public boolean isOverMax(String amount) {
		// An amount exactly equal to MAX_PAY_PER_TIME is still allowed.
		if (Long.parseLong(amount) <= AppPayActivity.MAX_PAY_PER_TIME) {
			return false;
		}
		return true;
	}

	protected boolean cantUseConpou(String amount) {
		// True when the current coupon's threshold is higher than the amount.
		if (currentCoupon.getNum1() > Integer.parseInt(amount))
			return true;
		return false;
	}

	protected void selectBestConpou(final String amount) {
		if (amount.equals("")) {
			currentCoupon = null;
			currentCoupon = new AppCouponItem();
			selectCoupon.setText("暂无");
			tvExtMoney.setVisibility(View.GONE);
			tvConpouTips.setVisibility(View.GONE);
			return;
		}
		final int amountValue = Integer.parseInt(amount);
		if (couponList.size() > 1) {
			// When both coupons fit the amount, the larger getPresentNum() goes first, and ties go
			// to the higher threshold; otherwise the higher threshold goes first. For amount 50,
			// (20, 8) sorts ahead of (30, 5).
			Collections.sort(couponList, new Comparator<AppCouponItem>() {
				public int compare(AppCouponItem lhs, AppCouponItem rhs) {
					if (lhs.getNum1() <= amountValue && rhs.getNum1() <= amountValue) {
						// 取最大的优惠
						if (lhs.getPresentNum() == rhs.getPresentNum()) {
							return rhs.getNum1() - lhs.getNum1();
						}
						return rhs.getPresentNum() - lhs.getPresentNum();
					}
					return rhs.getNum1() - lhs.getNum1();
				}
			});
			int index = -1;
			// Stops at the first coupon whose threshold fits the amount; if none fits, index ends
			// on the last entry.
			for (AppCouponItem it : couponList) {
				index++;
				if (it.getNum1() <= amountValue) {
					break;
				}
			}
			if (index == -1) {
				currentCoupon = null;
				currentCoupon = new AppCouponItem();
				return;
			}
			currentCoupon = couponList.get(index);
			selectCoupon.setText(currentCoupon.toString());
			tvExtMoney.setText("+"
					+ currentCoupon.getActivitiesTypeTreasure() / 10000 + "万金币");
			tvExtMoney.setVisibility(View.VISIBLE);
			tvConpouTips.setVisibility(View.VISIBLE);
			inputText.setError(null);
			return;
		}
		currentCoupon = null;
		currentCoupon = new AppCouponItem();
		selectCoupon.setText("暂无");
		tvExtMoney.setVisibility(View.GONE);
		tvConpouTips.setVisibility(View.GONE);
	}

	/**
	 * cancelable decides whether the user can dismiss the dialog. The task is handed to the dialog along
	 * with the text.
	 */
	public void showProgress(String info, boolean cancelable, ApiAsyncTask task) {
		dialog = new CustomDialog(getActivity(), Utils.getResourceIdByName(
				getActivity().getPackageName(), "style", "MyDialog"), info,
				task);
		dialog.setCancelable(cancelable);
		dialog.show();
	}

	public void disProgress() {
		// Dismisses only the dialog held in the field, so this is harmless when no progress dialog
		// was ever shown.
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	public void onDestroy() {
		// Dismisses any progress or amount dialog so it is not left showing after the fragment is destroyed.
		if (payDialog != null) {
			payDialog.dismiss();
		}
		disProgress();
		super.onDestroy();
	}

	/** Ends the progress dialog and posts a pay call's answer to handler as what, or the network error as 3. */
	protected ApiRequestListener payAnswer(final Handler handler, final int what) {
		return new ApiRequestListener() {
			@Override
			public void onSuccess(Object obj) {
				disProgress();
				AppConfig.requestSuccess(obj, handler, what);
			}

			@Override
			public void onError(int statusCode) {
				disProgress();
				AppConfig.requestFail((String) Utils.getResourceByName(activity, "string", "bad_network"), handler);
			}
		};
	}

	/**
	 * Locks an order for currentAmount and asks the user to confirm it: confirm runs pay, any other
	 * close frees the pay button and the order. Gives null, after saying so, while another order is open.
	 */
	protected AppOrder confirmOrder(final Button btnPayNow, final Runnable pay) {
		final AppOrder order = AppOrder.create(Utils.getRandomStr(26), currentAmount, type,
				(long) (Long.parseLong(currentAmount) * multiple), appPay.getTag());
		if (order == null) {
			AppConfig.showMyToast(activity, "充值过于频繁", Toast.LENGTH_SHORT);
			return null;
		}
		// The button stays disabled after confirming; the caller must make it clickable again once
		// the pay call ends.
		btnPayNow.setClickable(false);
		AppPayActivity.showConfirmDialog(activity, "您正在向账号"
				+ AppConfig.getInstance().loginMap.get("user") + "充值"
				+ displayAmount.getText().toString() + gameMoney + "，支付金额为"
				+ currentAmount + "元，确认付款？", new DialogPayConfirm.OnCloseListener() {
			@Override
			public void onConfirm() {
				pay.run();
			}

			@Override
			public void onCancel() {
				btnPayNow.setClickable(true);
				order.release();
			}
		});
		// The order is returned so that the caller can release it when the pay call finishes.
		return order;
	}
}
