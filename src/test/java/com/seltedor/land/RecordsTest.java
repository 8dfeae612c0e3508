/*
 * Checks the pay records screen and the my-coupons screen, both opened from the pay screen,
 * against orders and coupons each test first puts on the back end. Each screen has three pager
 * pages: all, success and failed for records, and usable, used and expired for coupons. page finds
 * a page by the tag FragmentPagerAdapter gives its fragment, shown waits for the page's loading
 * row to go, and row builds one row through the adapter to read its texts. Records come in pages
 * of 20: scrolling to the end and going idle asks for the next page, and the footer goes once
 * every record is shown.
 */
package com.seltedor.land;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltaro.activity.AppPayActivity;
import com.zaltaro.activity.AppSdk;
import com.zaltaro.activity.MyCoupon;
import com.zaltaro.activity.RecordsActivity;
import com.zaltaro.bean.AppPay;
import com.zaltaro.common.SecurityUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import stub.backend.BackendServer;

/** Pay records and my coupons, opened from the pay screen's links, listing what the back-end stand-in holds. */
public class RecordsTest extends GameRun {

	/**
	 * Text ids of a record row, in this order: date, order id, channel and amount, game money,
	 * state.
	 */
	private static final String[] RECORD = {"textOne", "textSubOne", "textTwo", "textThree", "textfour"};
	/**
	 * Text ids of a coupon row, in this order: coin value, name, minimum, coupon code, validity or
	 * use time.
	 */
	private static final String[] COUPON = {"tvMoney", "tvGiveMoney", "tvSingle", "tvCouponNumber", "tvTime"};

	private BackendServer.User user;
	private AppPayActivity pay;

	@Before
	public void payer() {
		user = server.addUser("payer1", SecurityUtils.getMD5Str("secret1"), "0");
		AppSdk.AppSetAccessToken(server.token(user));
		// Three channels (01 alipay, 92 shengpay, 03 yeepay): with more than four tabs the pay screen's
		// arrow hint animates without end, and a looper run in a test never leaves it.
		server.data.remove("channel.4");
	}

	private int id(String name) {
		return game.getResources().getIdentifier(name, "id", game.getPackageName());
	}

	private BackendServer.Order order(String flat, int state, String amount, long date) {
		BackendServer.Order o = new BackendServer.Order();
		// Order ids follow the back end's order count, S20000, S20001 and so on, so tests can
		// predict them.
		o.orderId = "S" + (20000 + server.orders.size());
		o.user = user;
		o.amount = amount;
		o.payFlatCode = flat;
		o.state = state;
		o.payMsg = "";
		o.createDate = date;
		server.orders.add(o);
		return o;
	}

	private BackendServer.Coupon coupon(String code, long end, BackendServer.Order used) {
		BackendServer.Coupon k = new BackendServer.Coupon();
		k.code = code;
		k.name = "充值满50送50万";
		k.min = 50;
		k.treasure = 500000;
		k.start = 1704067200000L;
		k.end = end;
		// end decides whether an unused coupon counts as usable or expired.
		k.order = used;
		user.coupons.add(k);
		return k;
	}

	private RecordsActivity openRecords() throws Exception {
		openPay();
		pay.findViewById(id("tv_right")).performClick();
		return next(pay, RecordsActivity.class);
	}

	private MyCoupon openCoupons() throws Exception {
		openPay();
		pay.findViewById(id("bankcard_tv")).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Fragment bank = pay.fragmentManager.findFragmentByTag("bankcard");
				return bank != null && bank.getView() != null;
			}
		});
		// The coupon link lives on the bank card tab, so that tab's fragment is waited for first.
		pay.fragmentManager.findFragmentByTag("bankcard").getView().findViewById(id("btn_coupon")).performClick();
		return next(pay, MyCoupon.class);
	}

	private void openPay() throws Exception {
		AppSdk.AppPayInterface(game, new AppPay());
		pay = next(game, AppPayActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The pay screen counts as ready once its charge list and its pay class name have
				// loaded.
				return pay.chargeList != null && !pay.payClassName.isEmpty();
			}
		});
	}

	/** The view of the screen's pager page i. */
	private View page(FragmentActivity screen, int i) {
		ViewPager pager = (ViewPager) screen.findViewById(id("recordsFrame"));
		Fragment f = screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + i);
		return f.getView();
	}

	private ListView list(View page) {
		return (ListView) page.findViewById(id("list"));
	}

	private String tip(View page) {
		TextView tip = (TextView) page.findViewById(id("tipsInfo"));
		// An invisible tip reads as empty, so an absent message can be told apart from a shown
		// one.
		return tip.getVisibility() == View.VISIBLE ? tip.getText().toString() : "";
	}

	private static int rows(ListView list) {
		// The footer is the loading-more row, not a record, so it is not counted; no adapter yet
		// counts as zero rows.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	/** The texts of row i, as the list's adapter draws it. */
	private List<String> row(ListView list, int i, String... ids) {
		// getView with no view to recycle builds the row fresh, so the texts are the ones the
		// adapter sets for row i.
		View v = list.getAdapter().getView(i, null, list);
		String[] texts = new String[ids.length];
		for (int k = 0; k < ids.length; k++) {
			texts[k] = ((TextView) v.findViewById(id(ids[k]))).getText().toString();
		}
		return Arrays.asList(texts);
	}

	/** Waits until the page's loading row is gone (an answer was shown), then gives its rows. */
	private int shown(final View page) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return page.findViewById(id("tips")).getVisibility() == View.GONE;
			}
		});
		return rows(list(page));
	}

	private void tab(FragmentActivity screen, String tab) throws Exception {
		screen.findViewById(id(tab)).performClick();
	}

	/** Scrolls the list until its last row is in view and stops there, which asks for the next page. */
	private static void scrollToEnd(ListView list) {
		AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
		// Reports the last ten rows in view, with the footer in the total; for 20 rows the first
		// visible is 11, so 11 + 10 - 1 = 20 is the footer's index and the end is reached.
		scroll.onScroll(list, rows(list) - 9, 10, rows(list) + 1);
		// Going idle with the end in view is what makes the list ask for the next page.
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Scrolls to the end and waits for the next page, or for the list to say it has shown all. */
	private static void nextPage(final ListView list) throws Exception {
		final int before = rows(list);
		scrollToEnd(list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Done when the row count changes, or when the footer goes because there is no
				// further page.
				return rows(list) != before || list.getFooterViewsCount() == 0;
			}
		});
	}

	@Test
	public void recordsLinkListsTheUsersOrdersByState() throws Exception {
		order("92", 3, "30", 1704081600000L);
		order("11", 3, "10", 1704081700000L);
		// S20000 is a paid channel-92 order, S20001 a paid channel-11 order, and S20002 a failed
		// (state 1) channel-03 order.
		order("03", 1, "50", 1704081800000L);
		RecordsActivity records = openRecords();
		View all = page(records, 0);
		// Newest first; the order of channel 11, which the pay config does not list, is left out.
		assertEquals(2, shown(all));
		List<String> failed = row(list(all), 0, RECORD);
		assertEquals(Arrays.asList("S20002", "易宝一键支付 50元", "5000000金币", "失败"), failed.subList(1, 5));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(1704081800000L)), failed.get(0));
		// 30 yuan on channel 92 shows 3600000 = 30 x 100000 x 1.2, while 50 yuan on channel 03
		// shows 5000000 = 50 x 100000.
		assertEquals(Arrays.asList("S20000", "银联支付 30元", "3600000金币", "成功"), row(list(all), 1, RECORD).subList(1, 5));

		tab(records, "recordsSuccess");
		assertEquals(1, shown(page(records, 1)));
		assertEquals("S20000", row(list(page(records, 1)), 0, RECORD).get(1));
		((ViewPager) records.findViewById(id("recordsFrame"))).setCurrentItem(2);
		assertTrue(records.findViewById(id("recordsFail")).isSelected());
		assertEquals(1, shown(page(records, 2)));
		assertEquals("S20002", row(list(page(records, 2)), 0, RECORD).get(1));
		// Coming back to a tab keeps its rows, once each.
		tab(records, "recordsSuccess");
		// The sleep leaves time for a second load, which would add the row again if the tab asked
		// twice.
		Thread.sleep(1000);
		assertEquals(1, shown(page(records, 1)));

		tab(records, "img_back");
		assertTrue(records.isFinishing());
	}

	@Test
	public void recordsPageOnScrollUntilAllIsShown() throws Exception {
		for (int i = 0; i < 25; i++) {
			order("01", 3, "10", 1704081600000L + i);
		}
		RecordsActivity records = openRecords();
		final ListView all = list(page(records, 0));
		// The first page holds 20 of the 25 orders.
		assertEquals(20, shown(page(records, 0)));
		AbsListView.OnScrollListener scroll = shadowOf(all).getOnScrollListener();
		// The first visible row is 11 and 10 rows are in view, so row 20, the footer of a 21-entry
		// list, is reached.
		scroll.onScroll(all, 11, 10, 21);
		scroll.onScrollStateChanged(all, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(all) == 25;
			}
		});
		assertEquals("S20000", row(all, 24, RECORD).get(1));
		// With 25 rows and the footer, the total is 26; the end again asks for more, and the back
		// end has none left.
		scroll.onScroll(all, 16, 10, 26);
		scroll.onScrollStateChanged(all, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return all.getFooterViewsCount() == 0;
			}
		});
		assertEquals("亲，已经是全部数据了", ShadowToast.getTextOfLatestToast());
		assertEquals(25, rows(all));

		// No failed order: the tab says so.
		tab(records, "recordsFail");
		// Every order here is paid, so the failed tab lists nothing and shows its tip.
		assertEquals(0, shown(page(records, 2)));
		assertEquals("没有充值数据，快点充值吧!", tip(page(records, 2)));
	}

	/** The records screen over 25 paid and 25 failed orders: a first page of 20 and a second on each state tab. */
	private RecordsActivity openRecordsOfTwoPagesEach() throws Exception {
		for (int i = 0; i < 25; i++) {
			order("01", 3, "10", 1704081600000L + i);
			// Paid and failed orders alternate, 50 in all: the all tab pages 20 + 20 + 10, and
			// each state tab pages 20 + 5.
			order("01", 1, "10", 1704081700000L + i);
		}
		return openRecords();
	}

	@Test
	public void recordsAskAgainForAPageThatFailedOnTheNetwork() throws Exception {
		RecordsActivity records = openRecordsOfTwoPagesEach();
		String[] tabs = {"recordsTotal", "recordsSuccess", "recordsFail"};
		for (int i = 0; i < 3; i++) {
			tab(records, tabs[i]);
			ListView list = list(page(records, i));
			assertEquals(20, shown(page(records, i)));
			// Reset so the wait below sees only this round's toast.
			ShadowToast.reset();
			// Points the SDK at an address that cannot be reached, so the next-page request fails
			// with the network toast.
			AppSdk.AppSetAddress("http://127.0.0.1:1");
			scrollToEnd(list);
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return "网络好像不太给力".equals(ShadowToast.getTextOfLatestToast());
				}
			});
			AppSdk.AppSetAddress(server.address());
			// The second page, not the third.
			nextPage(list);
			// After the failed try, the all tab has 20 + 20 = 40 rows and each state tab 20 + 5 =
			// 25.
			assertEquals(i == 0 ? 40 : 25, rows(list));
		}
	}

	@Test
	public void recordsPageAgainAfterTheScreenComesBack() throws Exception {
		RecordsActivity records = openRecordsOfTwoPagesEach();
		String[] tabs = {"recordsTotal", "recordsSuccess", "recordsFail"};
		for (int round = 0; round < 2; round++) {
			if (round == 1) {
				// Paused and resumed, the screen builds its tabs again from their first page.
				new Instrumentation().callActivityOnPause(records);
				new Instrumentation().callActivityOnResume(records);
			}
			for (int i = 0; i < 3; i++) {
				tab(records, tabs[i]);
				ListView list = list(page(records, i));
				assertEquals(20, shown(page(records, i)));
				// Keeps paging until the footer goes: 50 rows for the all tab, 25 for each state
				// tab.
				while (list.getFooterViewsCount() > 0) {
					nextPage(list);
				}
				assertEquals(i == 0 ? 50 : 25, rows(list));
			}
		}
	}

	@Test
	public void couponLinkListsTheUsersCoupons() throws Exception {
		MyCoupon coupons = openCoupons();
		View usable = page(coupons, 0);
		// These are the coupons the back end gives a new user: the 30-yuan one first, then the
		// 100-yuan one.
		assertEquals(2, shown(usable));
		List<String> first = row(list(usable), 0, COUPON);
		assertEquals(Arrays.asList("20万", "充值满30送20万", "单笔充值满30元可用", "券号：CP30-" + user.openId), first.subList(0, 4));
		assertTrue(first.get(4).startsWith("有效期："));
		assertEquals("100万", row(list(usable), 1, COUPON).get(0));
		assertEquals("", tip(usable));

		tab(coupons, "recordsFail");
		assertTrue(coupons.findViewById(id("recordsFail")).isSelected());
		assertEquals(0, shown(page(coupons, 2)));
		// The user has no expired coupon, so the tab shows a tip instead of rows.
		assertTrue(tip(page(coupons, 2)).length() > 0);
	}

	@Test
	public void couponTabsSortCouponsByState() throws Exception {
		// Starts from no coupons, so only the four added below are listed.
		user.coupons.clear();
		coupon("PAID1", Long.MAX_VALUE, order("92", 3, "50", 1704081600000L));
		coupon("PEND1", Long.MAX_VALUE, order("92", 2, "50", 1704168000000L));
		coupon("NEW1", Long.MAX_VALUE, null);
		// PAID1 is tied to a paid order, PEND1 to a pending (state 2) one, NEW1 is unused with no
		// end, and OLD1 is unused with an end that has already passed.
		coupon("OLD1", 1704153600000L, null);
		MyCoupon coupons = openCoupons();
		View usable = page(coupons, 0);
		View used = page(coupons, 1);
		assertEquals(1, shown(usable));
		assertEquals("券号：NEW1", row(list(usable), 0, COUPON).get(3));
		// Used: the pending order's (used1, locked) and the paid one's (used2), newest use first.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list(used)) == 2;
			}
		});
		assertEquals("券号：PEND1", row(list(used), 0, COUPON).get(3));
		assertEquals("券号：PAID1", row(list(used), 1, COUPON).get(3));
		// A used coupon shows its use time in place of its validity.
		assertTrue(row(list(used), 0, COUPON).get(4).startsWith("使用时间："));
		tab(coupons, "recordsFail");
		View expired = page(coupons, 2);
		assertEquals(1, shown(expired));
		assertEquals("券号：OLD1", row(list(expired), 0, COUPON).get(3));
	}

	@Test
	public void lockedCouponsAloneAreSortedAsUsed() throws Exception {
		user.coupons.clear();
		coupon("PEND1", Long.MAX_VALUE, order("92", 2, "50", 1704081600000L));
		// Both coupons are tied to pending orders only; PEND2's order is the newer one.
		coupon("PEND2", Long.MAX_VALUE, order("92", 2, "50", 1704168000000L));
		MyCoupon coupons = openCoupons();
		final ListView used = list(page(coupons, 1));
		// used1 answers with both, used2 with nothing: newest use first all the same.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(used) == 2 && row(used, 0, COUPON).get(3).equals("券号：PEND2");
			}
		});
	}
}
