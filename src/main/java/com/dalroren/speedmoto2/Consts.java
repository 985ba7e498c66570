package com.dalroren.speedmoto2;

/**
 * The market's in-app billing codes and the keys of its request and answer bundles.
 */
public class Consts {
	/** The market's response codes, 0 to 6 in this order. */
	public enum ResponseCode {
		RESULT_OK,
		RESULT_USER_CANCELED,
		RESULT_SERVICE_UNAVAILABLE,
		RESULT_BILLING_UNAVAILABLE,
		RESULT_ITEM_UNAVAILABLE,
		RESULT_DEVELOPER_ERROR,
		RESULT_ERROR;

		/** An unknown code is an error. */
		public static ResponseCode valueOf(int index) {
			ResponseCode[] values = values();
			return index >= 0 && index < values.length ? values[index] : RESULT_ERROR;
		}
	}

	/** The purchase states, 0 to 2 in this order. */
	public enum PurchaseState {
		PURCHASED,
		CANCELED,
		REFUNDED
	}

	public static final String MARKET_BILLING_SERVICE_ACTION = "com.android.vending.billing.MarketBillingService.BIND";
	public static final String MARKET_PACKAGE = "com.android.vending";

	// Request keys and their methods.
	public static final String BILLING_REQUEST_METHOD = "BILLING_REQUEST";
	public static final String BILLING_REQUEST_ITEM_TYPE = "ITEM_TYPE";
	public static final String BILLING_REQUEST_ITEM_ID = "ITEM_ID";
	public static final String BILLING_REQUEST_DEVELOPER_PAYLOAD = "DEVELOPER_PAYLOAD";
	public static final String METHOD_CHECK_BILLING_SUPPORTED = "CHECK_BILLING_SUPPORTED";
	public static final String METHOD_REQUEST_PURCHASE = "REQUEST_PURCHASE";

	// Answer keys. A completed purchase also carries the item id and payload under the request keys.
	public static final String BILLING_RESPONSE_RESPONSE_CODE = "RESPONSE_CODE";
	public static final String BILLING_RESPONSE_PURCHASE_STATE = "PURCHASE_STATE";
	public static final String BILLING_RESPONSE_PURCHASE_TIME = "PURCHASE_TIME";
}
