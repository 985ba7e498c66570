/*
 * Subclasses implement the callbacks. ResponseHandler calls onBillingSupported and
 * onRequestPurchaseResponse directly on the thread that delivered the answer, but routes purchase
 * state changes through postPurchaseStateChange, so those run later on the Handler's thread.
 */
package com.dalroren.speedmoto2;

import android.app.Activity;
import android.os.Handler;

import com.dalroren.speedmoto2.Consts.PurchaseState;
import com.dalroren.speedmoto2.Consts.ResponseCode;

/**
 * Receives the market's answers through ResponseHandler. Purchase state changes run on the
 * observer's Handler.
 */
public abstract class PurchaseObserver {
	private final Handler mHandler;

	public PurchaseObserver(Activity activity, Handler handler) {
		mHandler = handler;
	}

	public abstract void onBillingSupported(boolean supported, String type);

	public abstract void onPurchaseStateChange(PurchaseState purchaseState, String itemId,
			int quantity, long purchaseTime, String developerPayload);

	public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request,
			ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
			ResponseCode responseCode);

	void postPurchaseStateChange(final PurchaseState purchaseState, final String itemId,
			final int quantity, final long purchaseTime, final String developerPayload) {
		// Posting defers the callback until the handler's looper next processes messages, after
		// the billing call has returned; this is why the tests idle the main looper before
		// checking.
		mHandler.post(new Runnable() {
			public void run() {
				onPurchaseStateChange(purchaseState, itemId, quantity, purchaseTime, developerPayload);
			}
		});
	}
}
