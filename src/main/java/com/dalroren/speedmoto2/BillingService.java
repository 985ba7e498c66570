/*
 * Each public request method builds a BillingRequest subclass and calls runRequest, which sends it
 * at once when the market's binder is held, or queues it and binds the market otherwise.
 * onServiceConnected stores the binder and runs the queued requests in the order they were added.
 * run packs the method name and the subclass's keys into a Bundle, sends it and passes the decoded
 * response code to the subclass, which forwards the result to ResponseHandler's static methods.
 * mService is the state shared by requests and the connection callbacks, and setContext must come
 * before any request that has to bind.
 */
package com.dalroren.speedmoto2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;
import com.dalroren.speedmoto2.Consts.PurchaseState;
import com.dalroren.speedmoto2.Consts.ResponseCode;

import java.util.LinkedList;

/**
 * Sends in-app billing requests to the market's billing service and hands its answers to
 * ResponseHandler. Requests made before the service is connected wait in a queue.
 */
public class BillingService implements ServiceConnection {
	private static final String TAG = "BillingService";

	private Context mContext;
	/**
	 * Null until onServiceConnected, and null again after a disconnect, a RemoteException or
	 * unbind; runRequest uses it to choose between sending now and queueing.
	 */
	private IMarketBillingService mService;
	/**
	 * Requests waiting for the bind, in call order; only the request that finds the queue empty
	 * starts a bind, and later ones just join it.
	 */
	private final LinkedList<BillingRequest> mPendingRequests = new LinkedList<BillingRequest>();

	/**
	 * Subclasses supply the method's extra bundle keys and decide how the answer is reported.
	 */
	abstract class BillingRequest {
		private final String mMethod;

		BillingRequest(String method) {
			mMethod = method;
		}

		/** Sends the request now, or queues it and binds the market; false when that fails. */
		boolean runRequest() {
			if (mService != null) {
				run();
				return true;
			}
			// A non-empty queue means a bind is already under way, so only an empty queue starts
			// one; if bindService returns false the request is not queued and the caller gets
			// false.
			if (mPendingRequests.isEmpty() && !bindToMarketBillingService()) {
				return false;
			}
			mPendingRequests.add(this);
			return true;
		}

		void run() {
			Bundle request = new Bundle();
			request.putString(Consts.BILLING_REQUEST_METHOD, mMethod);
			addParams(request);
			try {
				// The answer comes back from this same call, so responseReceived runs on the
				// caller's thread before run returns.
				Bundle response = mService.sendBillingRequest(request);
				// A code outside 0 to 6 becomes RESULT_ERROR through Consts.ResponseCode.valueOf;
				// for example, 9 gives RESULT_ERROR.
				responseReceived(response, ResponseCode.valueOf(
						response.getInt(Consts.BILLING_RESPONSE_RESPONSE_CODE)));
			} catch (RemoteException e) {
				Log.w(TAG, "billing request failed", e);
				// Clearing the binder makes later requests queue instead of calling this service;
				// the failed request is not retried and gets no answer.
				mService = null;
			}
		}

		abstract void addParams(Bundle request);

		abstract void responseReceived(Bundle response, ResponseCode responseCode);
	}

	class CheckBillingSupported extends BillingRequest {
		private final String mItemType;

		CheckBillingSupported(String itemType) {
			super(Consts.METHOD_CHECK_BILLING_SUPPORTED);
			mItemType = itemType;
		}

		void addParams(Bundle request) {
			request.putString(Consts.BILLING_REQUEST_ITEM_TYPE, mItemType);
		}

		void responseReceived(Bundle response, ResponseCode responseCode) {
			// Any code other than RESULT_OK counts as unsupported; for example,
			// RESULT_BILLING_UNAVAILABLE gives false.
			ResponseHandler.checkBillingSupportedResponse(responseCode == ResponseCode.RESULT_OK, mItemType);
		}
	}

	public class RequestPurchase extends BillingRequest {
		public final String mProductId;
		private final String mProductType;
		private final String mDeveloperPayload;

		RequestPurchase(String productId, String productType, String developerPayload) {
			super(Consts.METHOD_REQUEST_PURCHASE);
			mProductId = productId;
			mProductType = productType;
			mDeveloperPayload = developerPayload;
		}

		void addParams(Bundle request) {
			request.putString(Consts.BILLING_REQUEST_ITEM_ID, mProductId);
			request.putString(Consts.BILLING_REQUEST_ITEM_TYPE, mProductType);
			request.putString(Consts.BILLING_REQUEST_DEVELOPER_PAYLOAD, mDeveloperPayload);
		}

		/** One request buys one item, so a completed purchase reports a quantity of 1. */
		void responseReceived(Bundle response, ResponseCode responseCode) {
			// The response code is reported first, and a purchase state only when the answer
			// carries one; the state's int picks PurchaseState by ordinal, so 0 is PURCHASED.
			ResponseHandler.responseCodeReceived(this, responseCode);
			if (response.containsKey(Consts.BILLING_RESPONSE_PURCHASE_STATE)) {
				ResponseHandler.purchaseResponse(
						PurchaseState.values()[response.getInt(Consts.BILLING_RESPONSE_PURCHASE_STATE)],
						response.getString(Consts.BILLING_REQUEST_ITEM_ID), 1,
						response.getLong(Consts.BILLING_RESPONSE_PURCHASE_TIME),
						response.getString(Consts.BILLING_REQUEST_DEVELOPER_PAYLOAD));
			}
		}
	}

	/** The request type that onRestoreTransactionsResponse names; nothing in the app restores. */
	public class RestoreTransactions {
	}

	/**
	 * bindToMarketBillingService binds through this context, so it has to be set before the first
	 * request that must bind.
	 */
	public void setContext(Context context) {
		mContext = context;
	}

	public boolean checkBillingSupported(String itemType) {
		return new CheckBillingSupported(itemType).runRequest();
	}

	/**
	 * True means the request was sent or queued, not that anything was bought; the outcome arrives
	 * later through ResponseHandler.
	 */
	public boolean requestPurchase(String productId, String itemType, String developerPayload) {
		return new RequestPurchase(productId, itemType, developerPayload).runRequest();
	}

	private boolean bindToMarketBillingService() {
		Intent intent = new Intent(Consts.MARKET_BILLING_SERVICE_ACTION);
		// Setting the package limits the intent to the market app, so only its service can match
		// the action.
		intent.setPackage(Consts.MARKET_PACKAGE);
		return mContext.bindService(intent, this, Context.BIND_AUTO_CREATE);
	}

	public void unbind() {
		try {
			mContext.unbindService(this);
		} catch (IllegalArgumentException e) {
			// The market was never bound.
		}
		// The binder is cleared on both paths, so a later request queues and binds again; requests
		// already queued stay in mPendingRequests.
		mService = null;
	}

	public void onServiceConnected(ComponentName name, IBinder service) {
		mService = (IMarketBillingService) service;
		// The null check stops the drain when a request's RemoteException cleared mService, and
		// the remaining requests stay queued.
		while (mService != null && !mPendingRequests.isEmpty()) {
			mPendingRequests.removeFirst().run();
		}
	}

	public void onServiceDisconnected(ComponentName name) {
		// From here on, runRequest queues requests instead of sending them.
		mService = null;
	}
}
