package com.telvinia.snapmerchant.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Small static helpers shared by the screens: empty checks, toasts, the network check,
 * exception reports, date display and the phone details stored at login.
 */
public class MerchantAppUtils {
	private static final String TAG = "MerchantAppUtils";

	public static boolean isEmpty(String value) {
		return value == null || value.trim().length() == 0;
	}

	public static void showToastMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Reports an exception; safe to call off the main thread.
	 */
	public static void sendException(Exception e, Context context) {
		Log.e(TAG, String.valueOf(e), e);
	}

	/**
	 * "yyyy-MM-dd..." as "dd-MM-yyyy"; text that is no such date comes back as it is.
	 */
	public static String yearMonthDate_To_DateMonthYearFormat(String date) {
		try {
			return new SimpleDateFormat("dd-MM-yyyy", Locale.US)
					.format(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date));
		} catch (ParseException | NullPointerException e) {
			return date;
		}
	}

	public static void storeMobilePreferencesValues(Context context) {
		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString("cellServiceProvider", telephony == null ? "" : telephony.getNetworkOperatorName());
		editor.putString("mobileOS", "Android " + Build.VERSION.RELEASE);
		editor.putString("mobileModel", Build.MODEL);
		editor.putString("mobileBrand", Build.BRAND);
		editor.putString("deviceId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
		editor.apply();
	}
}
