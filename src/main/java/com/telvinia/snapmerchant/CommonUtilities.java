package com.telvinia.snapmerchant;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;

/**
 * Helper class providing methods and constants common to other classes in the
 * app.
 */
public final class CommonUtilities {

	/** Intent used to display a message in the screen. */
	public static final String DISPLAY_MESSAGE_ACTION = "com.telvinia.snapmerchant.DISPLAY_MESSAGE";

	/**
	 * Google API project id registered to use GCM.
	 */
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	/**
	 * Tag used on log messages.
	 */
	 public static final String TAG = "Merchant PushNotification";

	/**
	 * Sets the launcher badge to 0 through the com.sec.badge content provider, matching only this
	 * app's package. notifyCount is only logged. A launcher without that provider has no badge to
	 * clear.
	 */
	public static void removeBadgeCountValue(Context context) {
		int notifyCount = PreferenceManager
				.getDefaultSharedPreferences(context).getInt("notifyCount", 0);
		System.out.println("removeBadge" + notifyCount);

		ContentValues values = new ContentValues();
		values.put("badgecount", 0); // any Integer that contains the value to
										// be shown
		values.put("icon", R.mipmap.ic_launcher); // the content must be an
													// Application's icon.
		try {
			context.getContentResolver().update(
					Uri.parse("content://com.sec.badge/apps"), values,
					"package=?",
					new String[] { context.getPackageName() });
		} catch (IllegalArgumentException e) {
			// the resolver knows no such provider
		}
	}
	public static void crashReportEnable(Context context) {
	}
}
