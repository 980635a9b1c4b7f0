/*
 * Checks the app version with the server and opens the download screen, with the reply's URL, when
 * the versions differ. Otherwise, and also when the version call fails or its reply can't be read,
 * checkLogin runs. With no stored login it opens the login screen at once; otherwise it sends the
 * stored phone and password again, saves the returned token and expiry flag, and opens the main
 * screen. Every outcome ends in one call to open, which starts the next screen and finishes the
 * splash.
 */
package com.telvinia.snapmerchant;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.telvinia.snapmerchant.activity.AppDownload;
import com.telvinia.snapmerchant.activity.HomeNavigationActivity;
import com.telvinia.snapmerchant.activity.LoginActivity;
import com.telvinia.snapmerchant.api.retrofit.RetroClient;
import com.telvinia.snapmerchant.bean.LoginDetails;
import com.telvinia.snapmerchant.gsonbean.AppVersion;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The launcher, also opened by push notifications: checks the app version, then re-checks a
 * stored login and opens the main screen, or opens the login screen.
 */
public class Splash extends Activity {

	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		RetroClient.getRetroClient().ForceUpdateService("SnapMerchant", BuildConfig.VERSION_NAME)
				.enqueue(new Callback<ResponseBody>() {
					@Override
					public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
						try {
							// Retrofit gives a null body for a non-2xx reply, and that throws
							// here, as bad JSON does; the catch lets both fall through to
							// checkLogin.
							AppVersion appVersion = new Gson().fromJson(response.body().string(), AppVersion.class);
							// Any mismatch forces the download, whether the server's version is
							// older or newer: "2.1" on the server against "2.1.0" in the build
							// counts as an update. A null version means none.
							if (appVersion.getAppVersion() != null && !appVersion.getAppVersion().equals(BuildConfig.VERSION_NAME)) {
								Intent intent = new Intent(Splash.this, AppDownload.class);
								intent.putExtra("url", appVersion.getMerchantAppURL());
								open(intent);
								// Skips checkLogin so only the download screen opens.
								return;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						checkLogin();
					}

					@Override
					public void onFailure(Call<ResponseBody> call, Throwable t) {
						checkLogin();
					}
				});
	}

	private void checkLogin() {
		if (!preferences.getBoolean("login_flag", false)) {
			open(new Intent(this, LoginActivity.class));
			return;
		}
		Map<String, String> params = new HashMap<>();
		params.put("phone", preferences.getString("userName", ""));
		params.put("pwd", preferences.getString("password", ""));
		// The body is the JSON object {"phone": ..., "pwd": ...}; a missing stored value is sent
		// as an empty string.
		RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
				new JSONObject(params).toString());
		RetroClient.getRetroClient().checkStoreExpiry(body).enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				try {
					LoginDetails loginDetails = new Gson().fromJson(response.body().string(), LoginDetails.class);
					preferences.edit().putString("token", loginDetails.getToken()).apply();
					// HomeNavigationActivity reads this static flag in its onCreate, so it must be
					// set before open starts that screen.
					HomeNavigationActivity.storeExpired = loginDetails.getExpired();
					open(new Intent(Splash.this, HomeNavigationActivity.class));
				} catch (Exception e) {
					// no reply, or the stored login is refused: log in again
					open(new Intent(Splash.this, LoginActivity.class));
				}
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				open(new Intent(Splash.this, LoginActivity.class));
			}
		});
	}

	private void open(Intent intent) {
		startActivity(intent);
		finish();
	}
}
