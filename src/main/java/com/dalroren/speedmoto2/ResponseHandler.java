/*
 * Every method is static and synchronized on the class, so registering, unregistering and
 * delivering an answer never overlap. The observer sits in a single static slot, and each register
 * replaces whatever was there before.
 */
package com.dalroren.speedmoto2;

import com.dalroren.speedmoto2.Consts.PurchaseState;
import com.dalroren.speedmoto2.Consts.ResponseCode;

/**
 * Hands the market's answers to the one registered PurchaseObserver. Answers that come while
 * none is registered are dropped.
 */
public class ResponseHandler {
	private static PurchaseObserver sPurchaseObserver;

	public static synchronized void register(PurchaseObserver observer) {
		sPurchaseObserver = observer;
	}

	/**
	 * Only the observer currently held is cleared, so an old observer that unregisters late cannot
	 * remove a newer one.
	 */
	public static synchronized void unregister(PurchaseObserver observer) {
		if (sPurchaseObserver == observer) {
			sPurchaseObserver = null;
		}
	}

	static synchronized void checkBillingSupportedResponse(boolean supported, String type) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.onBillingSupported(supported, type);
		}
	}

	static synchronized void responseCodeReceived(BillingService.RequestPurchase request,
			ResponseCode responseCode) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.onRequestPurchaseResponse(request, responseCode);
		}
	}

	/**
	 * This only posts to the observer's Handler, so the class lock is released before
	 * onPurchaseStateChange runs.
	 */
	static synchronized void purchaseResponse(PurchaseState purchaseState, String itemId,
			int quantity, long purchaseTime, String developerPayload) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.postPurchaseStateChange(purchaseState, itemId, quantity,
					purchaseTime, developerPayload);
		}
	}
}
