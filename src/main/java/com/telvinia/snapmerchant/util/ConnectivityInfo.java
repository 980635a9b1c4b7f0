/*
 * Delegates the connectivity check to MerchantAppUtils.isNetworkAvailable.
 */
package com.telvinia.snapmerchant.util;

import android.content.Context;

public class ConnectivityInfo {

	/**
	 * The same check as MerchantAppUtils.isNetworkAvailable.
	 */
	public static boolean isConnectivityAvailable(Context context) {
		return MerchantAppUtils.isNetworkAvailable(context);
	}
}
