/*
 * Exercises the pay routes the game can start through AppSdk.AppPayInterface: the tabbed
 * AppPayActivity, the shop screen, and the direct Alipay and WeChat screens. Each test checks the
 * orders the back end records and the lkPayRes JSON the game script reads at the end. Before each
 * test, a fresh user is logged in by token and by saved config, and any AppOrder left over is
 * released, since an open order refuses the next one. Helpers find views by resource name, poll
 * with until so the paused Choreographer still gets frames, pick rows in the latest dialog, and
 * leave a screen with the back key so its result reaches the game.
 */
package com.seltedor.land;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telnelia.yhxfpay.MActivity_vpaysmszf;
import com.unionpay.uppay.PayActivity;
import com.zaltaro.activity.AlipayActivity;
import com.zaltaro.activity.AppPayActivity;
import com.zaltaro.activity.AppSdk;
import com.zaltaro.activity.AppWebActivity;
import com.zaltaro.activity.RecordsActivity;
import com.zaltaro.activity.ShopAppPayActivity;
import com.zaltaro.activity.WeiXinPayActivity;
import com.zaltaro.bean.AppOrder;
import com.zaltaro.bean.AppPay;
import com.zaltaro.common.AppConfig;
import com.zaltaro.common.SecurityUtils;
import com.zaltaro.customui.DialogPayConfirm;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import stub.backend.BackendServer;

/** The pay jobs, from the game's AppSdk.AppPayInterface to the result that reaches the game script. */
public class PayTest extends GameRun {

	/**
	 * The payer added before each test; tests read its openId and coupons.
	 */
	private BackendServer.User user;

	@Before
	public void logIn() {
		// The tab strip's arrows repeat forever: frames come only when the clock is moved (until).
		ShadowChoreographer.setPaused(true);
		// AppOrder is one instance shared across tests; releasing it lets each test place its
		// first order, as an open order blocks the next (see aSecondOrderIsRefusedWhileOneIsOpen).
		if (AppOrder.getInstance() != null) {
			AppOrder.getInstance().release();
		}
		user = server.addUser("payer1", SecurityUtils.getMD5Str("secret1"), "0");
		// Both the token and the saved account identify payer1; the pay screen's title shows that
		// account name.
		AppSdk.AppSetAccessToken(server.token(user));
		AppConfig.getInstance().saveMap("payer1", "secret1", "0");
	}

	/** waitFor, moving the clock a frame each time round. */
	private static void until(final Callable<Boolean> condition) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Each poll first runs the main looper 20 ms forward, so posted work and frames
				// that the paused clock would hold back get to run before the condition is
				// checked.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
				return condition.call();
			}
		});
	}

	private static View view(View root, String name) {
		// Ids are looked up by name with getIdentifier, so the SDK's layouts need no R fields
		// here.
		return root.findViewById(root.getResources().getIdentifier(name, "id", root.getContext().getPackageName()));
	}

	private static String text(View root, String name) {
		return ((TextView) view(root, name)).getText().toString();
	}

	private <T extends Activity> T open(AppPay p, Class<T> type) {
		// AppPayInterface chooses the screen from the AppPay fields (pay way, type); next takes
		// the screen it started from the game.
		AppSdk.AppPayInterface(game, p);
		return next(game, type);
	}

	/** The tab's page, once it is shown. */
	private static View page(final FragmentActivity screen, final String tag) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				Fragment f = screen.getSupportFragmentManager().findFragmentByTag(tag);
				// A tab's fragment counts as shown only when it exists, has its view and is not
				// hidden, because a fragment can still be present while its tab is not the one on
				// show.
				return f != null && f.getView() != null && !f.isHidden();
			}
		});
		return screen.getSupportFragmentManager().findFragmentByTag(tag).getView();
	}

	private static View tab(AppPayActivity pay, String tab, String tag) throws Exception {
		view(pay.getWindow().getDecorView(), tab).performClick();
		return page(pay, tag);
	}

	private static void confirm() throws Exception {
		// The confirm dialog is taken to be the latest dialog, so this must run right after the
		// click that opened it.
		Dialog d = ShadowDialog.getLatestDialog();
		view(d.getWindow().getDecorView(), "btn_confirm").performClick();
	}

	/** Picks row i of the open amount or coupon list. */
	private static void pick(int i) {
		ListView list = (ListView) view(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "payList");
		// Passes i as both position and id, with no row view.
		list.performItemClick(null, i, i);
	}

	private static String toast() {
		Toast t = ShadowToast.getLatestToast();
		// A toast with a custom view keeps its text in toastName; a plain toast falls back to the
		// text Robolectric recorded.
		View v = t == null ? null : t.getView();
		return v == null ? ShadowToast.getTextOfLatestToast() : text(v, "toastName");
	}

	private static void toastSays(final String text) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(toast());
			}
		});
	}

	private BackendServer.Order order(final int n) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				// Waits until the back end holds exactly n orders and returns the n-th, so an
				// order placed earlier is not taken for this one.
				return server.orders.size() == n;
			}
		});
		return server.orders.get(n - 1);
	}

	private JSONObject leave(Activity screen) throws Exception {
		// The screen reports its result when it gets the back key; handBack then delivers that
		// result to the game before lkPayRes is read.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		handBack(screen, game);
		return new JSONObject(lua("lkPayRes"));
	}

	/** The next screen from started, once it has been started. */
	private static <T extends Activity> T started(final Activity from, Class<T> type) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		});
		return next(from, type);
	}

	/** The address of the pay page the screen opened, left with the back key as an unpaid visit ends. */
	private static String webPage(Activity from) throws Exception {
		AppWebActivity web = started(from, AppWebActivity.class);
		// The WebView is the first child of ll_webView.
		WebView wv = (WebView) ((ViewGroup) view(web.getWindow().getDecorView(), "ll_webView")).getChildAt(0);
		web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		handBack(web, from);
		// The URL is read from the shadow after leaving; it is the last URL loaded, which is the
		// pay page.
		return shadowOf(wv).getLastLoadedUrl();
	}

	@Test
	public void payScreenShowsTheChannelsAndTheGameMoney() throws Exception {
		// A plain AppPay opens the tabbed screen, and the alipay tab is shown first.
		AppPayActivity pay = open(new AppPay(), AppPayActivity.class);
		View alipay = page(pay, "alipay");
		View root = pay.getWindow().getDecorView();
		for (String t : new String[] {"alipay_tv", "bankcard_tv", "wechatpay_tv", "yeepay_tv", "card_tv", "wy_message_tv"}) {
			assertEquals(t, View.VISIBLE, view(root, t).getVisibility());
		}
		assertEquals(View.GONE, view(root, "message_tv").getVisibility());
		assertEquals(View.GONE, view(root, "ht_message_tv").getVisibility());
		assertEquals(View.VISIBLE, view(root, "go_left").getVisibility());
		assertEquals("我的账号: payer1", text(root, "tv_title"));
		// 50 yuan x 100000 x rate 1 of GetVoucherChargesConfig.
		assertEquals("500万", text(alipay, "displayAmount"));
		assertEquals("金币", text(alipay, "tv_game_money"));
		// The records link starts RecordsActivity for a result, so it appears among the for-result
		// starts.
		view(root, "tv_right").performClick();
		assertEquals(RecordsActivity.class.getName(),
				shadowOf(pay).getNextStartedActivityForResult().intent.getComponent().getClassName());
		// Leaving without paying reports close.
		assertEquals("close", leave(pay).getString("result"));
	}

	@Test
	public void aUserTheBackEndRefusesIsToldWhyAndTheGameGetsClose() throws Exception {
		AppConfig.getInstance().setSpreader("sp1");
		// With the user's spreader listed as barred on the back end, the screen finishes itself
		// and toasts the refusal before any tab is used.
		server.data.setProperty("noChargeSpreaders", "sp1");
		final AppPayActivity pay = open(new AppPay(), AppPayActivity.class);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return pay.isFinishing();
			}
		});
		assertEquals("该渠道暂不支持充值", toast());
		handBack(pay, game);
		assertEquals("close", new JSONObject(lua("lkPayRes")).getString("result"));
	}

	@Test
	public void gameCardIsSubmittedAndTheTipsPageShowsTheAnswer() throws Exception {
		AppPayActivity pay = open(new AppPay(), AppPayActivity.class);
		page(pay, "alipay");
		View card = tab(pay, "card_tv", "card");
		view(card, "tv_select_money").performClick();
		// Row 1 of the card amount list is the amount that the order later records as 20.
		pick(1);
		assertEquals("180万", text(card, "displayAmount"));
		((EditText) view(card, "edt_input_card_num")).setText("1234567890");
		((EditText) view(card, "edt_input_card_pass")).setText("998877");
		view(card, "btn_pay_now").performClick();
		confirm();
		BackendServer.Order o = order(1);
		// A card payment is recorded on channel 11 with state 2; the game result takes its amount
		// and orderid from this order.
		assertEquals("11", o.payFlatCode);
		assertEquals("20", o.amount);
		assertEquals(2, o.state);
		assertEquals("充值卡已提交", text(page(pay, "tips"), "text"));
		JSONObject r = leave(pay);
		// A submitted card reports success to the game, while the web channels that are left
		// unpaid report close.
		assertEquals("success", r.getString("result"));
		assertEquals(o.billNo, r.getString("orderid"));
		assertEquals("20", r.getString("amount"));
	}

	@Test
	public void anEmptyCardFieldShowsTheScreensOwnMessage() throws Exception {
		AppPayActivity pay = open(new AppPay(), AppPayActivity.class);
		page(pay, "alipay");
		View card = tab(pay, "card_tv", "card");
		((EditText) view(card, "edt_input_card_num")).setText("1234567890");
		view(card, "btn_pay_now").performClick();
		// The empty card password field carries the error, spanned so that it shows in the SDK's
		// black color.
		CharSequence error = ((EditText) view(card, "edt_input_card_pass")).getError();
		assertEquals("请输入卡密", error.toString());
		ForegroundColorSpan span = ((Spanned) error).getSpans(0, error.length(), ForegroundColorSpan.class)[0];
		assertEquals(pay.getResources().getColor(pay.getResources().getIdentifier("black", "color", pay.getPackageName())),
				span.getForegroundColor());
		// No pay-confirm dialog was opened, so the check stopped the payment before any order was
		// placed.
		assertFalse(ShadowDialog.getLatestDialog() instanceof DialogPayConfirm);
	}

	@Test
	public void bankCardPaysWithTheChosenCouponOnTheBankPage() throws Exception {
		AppPayActivity pay = open(new AppPay(), AppPayActivity.class);
		page(pay, "alipay");
		final View bank = tab(pay, "bankcard_tv", "bankcard");
		// 50 yuan x 100000 x rate 1.2; the best coupon for 50 yuan is picked by itself.
		assertEquals("600万", text(bank, "displayAmount"));
		// The coupon line fills in only after the user's coupons arrive, so it is polled.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return text(bank, "tv_coupon_select").equals("充值满30元送20万金币");
			}
		});
		view(bank, "tv_coupon_select").performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog().isShowing()
						&& view(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "payList") != null;
			}
		});
		ListView list = (ListView) view(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "payList");
		// Two coupons are offered; row 0 is the 30-yuan one that was already chosen.
		assertEquals(2, list.getAdapter().getCount());
		pick(0);
		assertEquals("充值满30元送20万金币", text(bank, "tv_coupon_select"));
		assertEquals("+20万金币", text(bank, "tv_ext_money"));
		view(bank, "pay_now").performClick();
		confirm();
		String url = webPage(pay);
		// The bank page URL carries the client order id and the 50-yuan amount; the coupon is sent
		// as its code, CP30- plus the user's openId.
		assertTrue(url, url.contains("&Billno=" + AppOrder.getInstance().getClientOrderId() + "&amount=50&type=1&"));
		assertTrue(url, url.contains("&voucherCoupons=CP30-" + user.openId + "&"));
		// Backing out of the bank page counts as a cancelled payment.
		assertEquals("取消支付", toast());
		assertEquals("close", leave(pay).getString("result"));
	}

	@Test
	public void alipayTabPlacesTheOrderAndOpensItsPayPage() throws Exception {
		AppPayActivity pay = open(new AppPay(), AppPayActivity.class);
		view(page(pay, "alipay"), "pay_now").performClick();
		confirm();
		BackendServer.Order o = order(1);
		assertEquals("01", o.payFlatCode);
		assertEquals("50", o.amount);
		// The back end's pay page for an order is /pay/ plus its order id.
		assertEquals(server.address() + "/pay/" + o.orderId, webPage(pay));
		assertEquals("close", leave(pay).getString("result"));
	}

	@Test
	public void wechatTabPlacesTheOrderWithTheCouponAndSaysItIsUnpaid() throws Exception {
		AppPayActivity pay = open(new AppPay(), AppPayActivity.class);
		page(pay, "alipay");
		final View wx = tab(pay, "wechatpay_tv", "wechatpay");
		until(new Callable<Boolean>() {
			public Boolean call() {
				return text(wx, "tv_coupon_select").equals("充值满30元送20万金币");
			}
		});
		view(wx, "pay_now").performClick();
		confirm();
		BackendServer.Order o = order(1);
		assertEquals("93", o.payFlatCode);
		// The WeChat order is tied to the user's first coupon, the one preselected on the tab.
		assertEquals(o, user.coupons.get(0).order);
		toastSays("订单" + o.orderId + "未完成支付");
		assertEquals("close", leave(pay).getString("result"));
	}

	@Test
	public void yeepayTabPlacesTheOrderAndOpensItsPayPage() throws Exception {
		AppPayActivity pay = open(new AppPay(), AppPayActivity.class);
		page(pay, "alipay");
		View yee = tab(pay, "yeepay_tv", "yeepay");
		// The yeepay tab shows the default 50 yuan as a plain amount.
		assertEquals("50元", text(yee, "app_select_amount"));
		view(yee, "pay_now").performClick();
		confirm();
		BackendServer.Order o = order(1);
		assertEquals("03", o.payFlatCode);
		assertEquals(server.address() + "/pay/" + o.orderId, webPage(pay));
		assertEquals("close", leave(pay).getString("result"));
	}

	@Test
	public void wangyingAsksTheCarrierBillingAndPassesItsAnswerOn() throws Exception {
		AppPayActivity pay = open(new AppPay(), AppPayActivity.class);
		page(pay, "alipay");
		shadowOf((TelephonyManager) pay.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46000");
		View wy = tab(pay, "wy_message_tv", "wangying");
		view(wy, "tv_select_money").performClick();
		pick(1);
		assertEquals("200万", text(wy, "displayAmount"));
		view(wy, "pay_now").performClick();
		confirm();
		// The carrier billing screen is only checked to have been started; it never runs here.
		started(pay, MActivity_vpaysmszf.class);
		shadowOf(pay).getNextStartedActivityForResult(); // it was started with no result to hand back
		toastSays("短信支付不可用");
		JSONObject r = leave(pay);
		assertEquals("close", r.getString("result"));
		// The chosen amount, 20, still reaches the game even though the result is close.
		assertEquals("20", r.getString("amount"));
	}

	@Test
	public void shopPayOrdersTheGoodsThroughAlipayAndTheBankCardPlugIn() throws Exception {
		AppPay p = new AppPay();
		p.setAmount("6");
		// Type JSON makes this a shop order: desc becomes the goods line and count the quantity
		// shown, while the amount stays the 6 yuan set above.
		p.setType("{\"type\":\"1\",\"count\":2,\"desc\":\"礼包\",\"gameId\":7}");
		ShopAppPayActivity shop = open(p, ShopAppPayActivity.class);
		View ali = page(shop, "alipay");
		assertEquals("礼包", text(ali, "tv_goods"));
		assertEquals("2", text(ali, "tv_select_amount"));
		assertEquals("6元", text(ali, "tv_pay_amount"));
		// The shop's alipay tab places its order without a confirm dialog.
		view(ali, "pay_now").performClick();
		BackendServer.Order o = order(1);
		assertEquals("01", o.payFlatCode);
		toastSays("订单" + o.orderId + "未完成支付");
		view(shop.getWindow().getDecorView(), "bankcard_tv").performClick();
		view(page(shop, "bankcard"), "pay_now").performClick();
		// The bank tab places a second order on channel 23 and starts the UnionPay plug-in screen;
		// handing that screen back with no result gives the failure toast.
		assertEquals("23", order(2).payFlatCode);
		handBack(started(shop, PayActivity.class), shop);
		assertEquals("支付失败！", toast());
		assertEquals("close", leave(shop).getString("result"));
	}

	@Test
	public void directAlipayOpensThePayPageAndReportsWithThePayScreensKeys() throws Exception {
		AppPay p = new AppPay();
		// Pay way 1 skips the tabs and opens the Alipay screen, which places its order at once.
		p.setPayWay(1);
		p.setTag("t1");
		AlipayActivity a = open(p, AlipayActivity.class);
		BackendServer.Order o = order(1);
		assertEquals("01", o.payFlatCode);
		assertEquals(server.address() + "/pay/" + o.orderId, webPage(a));
		handBack(a, game);
		JSONObject r = new JSONObject(lua("lkPayRes"));
		assertEquals("close", r.getString("result"));
		assertEquals("t1", r.getString("tag"));
		assertEquals("50", r.getString("amount"));
		// count is the game money: 50 yuan x 100000 coins per yuan = 5000000.
		assertEquals("5000000", r.getString("count"));
		// AppOrder still holds the client order id after the screen is gone.
		assertEquals(AppOrder.getInstance().getClientOrderId(), r.getString("orderid"));
	}

	@Test
	public void aShopOrderOfTypeTwoCountsInKCoins() throws Exception {
		AppPay p = new AppPay();
		p.setPayWay(1);
		p.setType("{\"type\":\"2\",\"count\":1,\"desc\":\"礼包\",\"gameId\":7}");
		AlipayActivity a = open(p, AlipayActivity.class);
		order(1);
		webPage(a);
		handBack(a, game);
		// 50 yuan x 10 K coins.
		assertEquals("500", new JSONObject(lua("lkPayRes")).getString("count"));
	}

	@Test
	public void directWechatPlacesTheOrderAndReportsClose() throws Exception {
		AppPay p = new AppPay();
		// Pay way 2 opens the WeChat screen, which finishes itself once the unpaid toast is shown.
		p.setPayWay(2);
		final WeiXinPayActivity w = open(p, WeiXinPayActivity.class);
		BackendServer.Order o = order(1);
		assertEquals("93", o.payFlatCode);
		toastSays("订单" + o.orderId + "未完成支付");
		assertTrue(w.isFinishing());
		handBack(w, game);
		assertEquals("close", new JSONObject(lua("lkPayRes")).getString("result"));
	}

	@Test
	public void aSecondOrderIsRefusedWhileOneIsOpen() throws Exception {
		AppPay p = new AppPay();
		p.setPayWay(1);
		AlipayActivity a = open(p, AlipayActivity.class);
		order(1);
		AppPay p2 = new AppPay();
		p2.setPayWay(2);
		WeiXinPayActivity w = open(p2, WeiXinPayActivity.class);
		// While the first order's pay page is still open, the second request is refused with this
		// toast and reports close.
		assertEquals("充值过于频繁", toast());
		handBack(w, game);
		assertEquals("close", new JSONObject(lua("lkPayRes")).getString("result"));
		// Leaving the first order's pay page ends that order.
		webPage(a);
		// The first order has ended with its page: the next one is placed.
		open(p2, WeiXinPayActivity.class);
		order(2);
	}

	@Test
	public void theBankCardOrderEndsWithTheBankPageAndACancelledConfirmEndsItToo() throws Exception {
		AppPayActivity pay = open(new AppPay(), AppPayActivity.class);
		page(pay, "alipay");
		View bank = tab(pay, "bankcard_tv", "bankcard");
		view(bank, "pay_now").performClick();
		confirm();
		// The bank page ends the first order, so the next click opens a new confirm dialog instead
		// of being refused.
		webPage(pay);
		view(bank, "pay_now").performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		// The close image cancels the confirm dialog; the looper run lets the dismissal finish
		// before the next click.
		view(d.getWindow().getDecorView(), "img_close").performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		view(bank, "pay_now").performClick();
		// A third click gives a fresh dialog that is showing, so the cancelled confirm did not
		// stop the flow.
		assertTrue(ShadowDialog.getLatestDialog() != d && ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void gameMoneyFollowsTheAmountTheChannelRateAndTheCurrency() throws Exception {
		AppPay p = new AppPay();
		// Type 2 switches the game currency to K coins.
		p.setType("2");
		AppPayActivity pay = open(p, AppPayActivity.class);
		page(pay, "alipay");
		View bank = tab(pay, "bankcard_tv", "bankcard");
		EditText amount = (EditText) view(bank, "edt_intput_mount");
		amount.setText("15");
		// 15 yuan x 10 (K coins) x rate 1.2
		assertEquals("180", text(bank, "displayAmount"));
		assertEquals("K币", text(bank, "tv_game_money"));
		amount.setText("1000");
		// 1000 x 10 x 1.2 = 12000, which is shown as 1.2万.
		assertEquals("1.2万", text(bank, "displayAmount"));
		amount.setText("6000");
		// 6000 is over the 5000 single-payment cap, so the field shows the error.
		assertEquals("单笔充值不得超过5000元", amount.getError().toString());
	}

	@Test
	public void theBestCouponThatFitsTheAmountIsChosen() throws Exception {
		AppPayActivity pay = open(new AppPay(), AppPayActivity.class);
		page(pay, "alipay");
		final View bank = tab(pay, "bankcard_tv", "bankcard");
		until(new Callable<Boolean>() {
			public Boolean call() {
				return text(bank, "tv_coupon_select").equals("充值满30元送20万金币");
			}
		});
		EditText amount = (EditText) view(bank, "edt_intput_mount");
		amount.setText("100");
		// At 100 yuan the 100-yuan coupon also fits and gives more, so it replaces the 30-yuan
		// one.
		assertEquals("充值满100元送100万金币", text(bank, "tv_coupon_select"));
		assertEquals("+100万金币", text(bank, "tv_ext_money"));
		amount.setText("");
		// An empty amount fits no coupon, so none is used and the extra-money line is hidden.
		assertEquals("不使用优惠券", text(bank, "tv_coupon_select"));
		assertEquals(View.GONE, view(bank, "tv_ext_money").getVisibility());
	}
}
