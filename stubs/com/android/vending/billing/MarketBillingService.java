/*
 * Stand-in for the market's billing service, which is not here. A test or a run hands it to
 * Robolectric as the market's bound service. It supports "inapp" billing and answers every
 * purchase unpaid (user canceled) unless setPaying(true) was called; then it reports the item
 * it was asked for as purchased, with the time and the payload.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;

public class MarketBillingService extends Binder implements IMarketBillingService {
	private static final int RESULT_OK = 0;
	private static final int RESULT_USER_CANCELED = 1;
	private static final int RESULT_BILLING_UNAVAILABLE = 3;
	private static final int RESULT_DEVELOPER_ERROR = 5;
	private static final int PURCHASED = 0;

	private boolean mPaying = false;

	public void setPaying(boolean paying) {
		mPaying = paying;
	}

	public Bundle sendBillingRequest(Bundle request) {
		Bundle response = new Bundle();
		String method = request.getString("BILLING_REQUEST");
		int code = RESULT_DEVELOPER_ERROR;
		if ("CHECK_BILLING_SUPPORTED".equals(method)) {
			code = "inapp".equals(request.getString("ITEM_TYPE")) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
		} else if ("REQUEST_PURCHASE".equals(method)) {
			code = mPaying ? RESULT_OK : RESULT_USER_CANCELED;
			if (mPaying) {
				response.putInt("PURCHASE_STATE", PURCHASED);
				response.putString("ITEM_ID", request.getString("ITEM_ID"));
				response.putLong("PURCHASE_TIME", System.currentTimeMillis());
				response.putString("DEVELOPER_PAYLOAD", request.getString("DEVELOPER_PAYLOAD"));
			}
		}
		response.putInt("RESPONSE_CODE", code);
		return response;
	}
}
