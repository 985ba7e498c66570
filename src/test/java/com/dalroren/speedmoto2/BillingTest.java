/*
 * Tests purchases end to end. MyActivityTest.build binds MarketBillingService as the market,
 * controller.setup() starts the activity, and buy calls OnOpenBuyCoinsUi and then idles the main
 * looper so posted answers arrive. The native calls recorded in NativeLibrary.calls are the result
 * checked. market.setPaying decides whether purchases are answered as paid or as canceled by the
 * user.
 */
package com.dalroren.speedmoto2;

import static com.dalroren.speedmoto2.MyActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.android.vending.billing.MarketBillingService;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Coin purchases through MyActivity, with the market stand-in bound. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	private final MarketBillingService market = new MarketBillingService();
	private ActivityController<MyActivity> controller;
	private MyActivity activity;

	@Before
	public void start() {
		controller = MyActivityTest.build(market);
		activity = controller.get();
	}

	private void buy(int index) {
		NativeLibrary.calls.clear();
		activity.OnOpenBuyCoinsUi(index);
		idle();
	}

	@Test
	public void startReportsBillingSupported() {
		// The flag is cleared first, so the assertion proves that starting the activity sets it
		// from the market's billing-supported answer.
		activity.bBillSupport = false;
		controller.setup();
		assertTrue(activity.bBillSupport);
	}

	@Test
	public void paidPurchaseCreditsOnce() {
		controller.setup();
		market.setPaying(true);
		buy(3);
		// This is a second PURCHASED notice for the item the paying market has already answered,
		// and the expectation allows only one nativeOnBuySuccess for index 3.
		ResponseHandler.purchaseResponse(Consts.PurchaseState.PURCHASED, "speedmoto2_125000", 1, 0, null);
		idle();
		assertEquals(Arrays.asList("nativeOnBuySuccess(3)"), NativeLibrary.calls);
	}

	@Test
	public void unpaidPurchaseFails() {
		controller.setup();
		buy(3);
		assertEquals(Arrays.asList("nativeOnBuyFailUI()"), NativeLibrary.calls);
	}

	@Test
	public void unsupportedBillingFailsAndSendsNothing() {
		controller.setup();
		market.setPaying(true);
		// Reporting billing as unsupported by hand makes the next buy fail, even though the market
		// would pay.
		ResponseHandler.checkBillingSupportedResponse(false, "inapp");
		buy(3);
		assertEquals(Arrays.asList("nativeOnBuyFailUI()"), NativeLibrary.calls);
	}

	@Test
	public void indexOutsideTheTableSendsNothing() {
		controller.setup();
		market.setPaying(true);
		// Indexes 13 and -1 lie outside the activity's item table, so neither buy records any
		// native call.
		buy(13);
		buy(-1);
		assertEquals(Collections.emptyList(), NativeLibrary.calls);
	}

	@Test
	public void noticeForAnotherItemCreditsNothing() {
		controller.setup();
		market.setPaying(true);
		NativeLibrary.calls.clear();
		activity.OnOpenBuyCoinsUi(3);
		// Item 3's notice arrives while item 5 is pending.
		activity.OnOpenBuyCoinsUi(5);
		// Both buys are answered as paid, but only index 5, the one pending when the answers are
		// delivered, may be credited.
		idle();
		assertEquals(Arrays.asList("nativeOnBuySuccess(5)"), NativeLibrary.calls);
	}

	@Test
	public void answersStopWithTheActivityAndDestroyUnbinds() {
		// While the activity is stopped no result reaches the native game; after start a buy is
		// answered again, here unpaid, and destroy must unbind exactly one connection.
		controller.setup().pause().stop();
		buy(3);
		assertEquals(Collections.emptyList(), NativeLibrary.calls);
		controller.start();
		buy(3);
		assertEquals(Arrays.asList("nativeOnBuyFailUI()"), NativeLibrary.calls);
		controller.stop().destroy();
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
	}
}
