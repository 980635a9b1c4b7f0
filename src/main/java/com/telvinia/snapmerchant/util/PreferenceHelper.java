/*
 * Reads and writes a few flags in the private preference file named by Const.PREF_NAME, not the
 * default shared preferences. Each setter commits with apply(), which writes to disk in the
 * background.
 */
package com.telvinia.snapmerchant.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own preference file (Const.PREF_NAME): push registration state and login mode.
 */
public class PreferenceHelper {
	/**
	 * Key names inside the preference file. Changing one orphans the value already stored under
	 * the old key.
	 */
	private static final String LICIOUS_LOGIN_MODE = "liciousLoginMode";
	private static final String FIREBASE_REGISTERED = "firebaseRegistered";
	private static final String FIREBASE_TOKEN = "firebaseToken";

	private final SharedPreferences preferences;

	public PreferenceHelper(Context context) {
		preferences = context.getSharedPreferences(Const.PREF_NAME, Context.MODE_PRIVATE);
	}

	public void setLiciousLoginMode(String mode) {
		preferences.edit().putString(LICIOUS_LOGIN_MODE, mode).apply();
	}

	public boolean isFirebaseRegistered() {
		// False until setFirebaseRegistered(true) has been stored.
		return preferences.getBoolean(FIREBASE_REGISTERED, false);
	}

	public void setFirebaseRegistered(boolean registered) {
		preferences.edit().putBoolean(FIREBASE_REGISTERED, registered).apply();
	}

	public void setFirebaseToken(String token) {
		preferences.edit().putString(FIREBASE_TOKEN, token).apply();
	}
}
