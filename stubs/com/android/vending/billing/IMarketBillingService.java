/*
 * Stand-in: the market's in-app billing interface, reduced to the one call that the app makes.
 */
package com.android.vending.billing;

import android.os.Bundle;
import android.os.RemoteException;

public interface IMarketBillingService {
	/** Sends one request and returns the market's answer. */
	Bundle sendBillingRequest(Bundle request) throws RemoteException;
}
