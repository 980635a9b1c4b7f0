package com.telvinia.snapmerchant.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telvinia.snapmerchant.R;

/**
 * Registered by the screens while they show: tells the user when the connection is lost.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!MerchantAppUtils.isNetworkAvailable(context)) {
			MerchantAppUtils.showToastMessage(context, context.getString(R.string.no_internet_connection));
		}
	}
}
