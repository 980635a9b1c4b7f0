/*
 * Signs a merchant in with a phone number and password. The login button validates both fields and
 * checks connectivity, then posts them as JSON through the Retrofit client, and Gson parses a
 * successful reply into LoginDetails. handlePostsList then either registers the FCM token with the
 * push server in a background task or goes straight to gotoMainPage, which stores the session in
 * the default shared preferences and opens HomeNavigationActivity. The token comes from a thread
 * started in onCreate and is read later through the shared gcmRegId field. One progress dialog,
 * DIALOG_LOADING, covers the login calls and the registration task, and the taskDone runnable
 * dismisses it.
 */
package com.telvinia.snapmerchant.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.telvinia.snapmerchant.R;
import com.telvinia.snapmerchant.SnapOrderMerchant;
import com.telvinia.snapmerchant.api.retrofit.RetroClient;
import com.telvinia.snapmerchant.bean.LoginDetails;
import com.telvinia.snapmerchant.util.AppLog;
import com.telvinia.snapmerchant.util.ConnectivityInfo;
import com.telvinia.snapmerchant.util.MerchantAppUtils;
import com.telvinia.snapmerchant.util.NetworkChangeReceiver;
import com.telvinia.snapmerchant.util.PreferenceHelper;
import com.telvinia.snapmerchant.util.SSLHttpClient;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the click listener and touch listener for its own views, so the handlers tell the source
 * apart by comparing the view against the fields.
 */
public class LoginActivity  extends Activity implements View.OnClickListener ,View.OnTouchListener{
	private static final String TAG = LoginActivity.class.getSimpleName();
	TextView							versionNameTextView;
	Button loginButton;
	
	TextView								forgotPassowrdTextView, signUpTextView, dontHaveAccountTextview,
	merchantAppTextView;

	EditText												emailEditText, passwordEditText;
	
	/**
	 * emailId holds the phone number typed into the email field; loginValidation fills these, and
	 * the request builders and gotoMainPage read them.
	 */
	String													emailId, password , gcmRegId;

	String													str_versionName;
	RadioGroup radioLoginSelectionOption;
	RadioButton radioMerchant,radioSubMerchant;
	/**
	 * Set by LoginSelectionListener to "merchant" or "subMerchant", sent as loginMode by
	 * doLiciousLogin and saved only after a successful reply; null until a radio choice is made.
	 */
	String loginSelectionMode;
	
	Context context;
	/**
	 * Reset to "" in SendMobileDetailsAsync.onPreExecute and checked for an HTML page in
	 * parsingResponse.
	 */
	String response;

	public final static int DIALOG_LOADING = 1;

	/**
	 * Replaced by handlePostsList with the parsed reply; its store id feeds the FCM registration
	 * body and the preferences written by gotoMainPage.
	 */
	LoginDetails loginDetails = new LoginDetails();
	NetworkChangeReceiver mNetSateReceiver = null;
	/**
	 * Tracks whether the receiver is currently registered, because unregistering one that is not
	 * registered throws IllegalArgumentException.
	 */
	boolean isRegistered =  false;
	
	FirebaseInstanceId fcm;
	
	PreferenceHelper preferenceHelper;
	String deviceId, mobileBrand, mobileModel,mobileOS,cellServiceProvider;
	SharedPreferences preferences;

	/**
	 * Taken from a string resource rather than from the package info that initView reads.
	 */
	String versionName="";

	/**
	 * Dismisses the shared loading dialog; callers wrap it in runOnUiThread so it can be used from
	 * any thread.
	 */
	private final Runnable taskDone = new Runnable() {
		public void run() {
			dismissDialog(DIALOG_LOADING);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// permitAll disables StrictMode checks on this thread, so disk or network access on the
		// main thread is not flagged.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		context=LoginActivity.this;
		preferenceHelper = new PreferenceHelper(this);
		fcm = FirebaseInstanceId.getInstance();
		versionName = getResources().getString(R.string.version_type);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initView();
		addClickListeners();
		// The token fetch runs while the user types; it must finish before handlePostsList for the
		// registration path to be taken.
		getGCMRegistrationID();
		
		SnapOrderMerchant application = (SnapOrderMerchant) getApplication();
		Tracker mTracker = application.getTracker(SnapOrderMerchant.TrackerName.APP_TRACKER);
		mTracker.setScreenName("Login");
		mTracker.send(new HitBuilders.AppViewBuilder().build());
		// Called before the reads below, which take device details from the default shared
		// preferences; a missing key reads as an empty string.
		MerchantAppUtils.storeMobilePreferencesValues(this);
		preferences = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
		cellServiceProvider = preferences.getString("cellServiceProvider", "");
		mobileOS = preferences.getString("mobileOS", "");
		mobileModel = preferences.getString("mobileModel", "");
		mobileBrand = preferences.getString("mobileBrand", "");
		deviceId = preferences.getString("deviceId", "");

	}
	

	@Override
	protected void onStart() {
	super.onStart();
	// Get an instance of the Google Analytics tracker. It is a singleton.
	GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}
	
	
	/**
	 * getToken blocks, so it runs on a new thread; on IOException gcmRegId stays null and
	 * handlePostsList skips registration.
	 */
	private void getGCMRegistrationID() {

		// Get the FCM registration token off the main thread
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					gcmRegId = fcm.getToken("YOUR_FCM_SENDER_ID","FCM");
					Log.i("gcmRegId", "registration id received");
				} catch (IOException e) {
					Log.e("gcmRegId Exception => ", e.getMessage());
				}
				
			}
		
		}).start();
	}

	/**
	 * A fresh receiver for connectivity broadcasts is registered on every resume and paired with
	 * the unregister in onPause.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		try {
			mNetSateReceiver = new NetworkChangeReceiver();
			registerReceiver(mNetSateReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
			isRegistered = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void addClickListeners() {
		loginButton.setOnClickListener(this);
		forgotPassowrdTextView.setOnClickListener(this);
		signUpTextView.setOnClickListener(this);
	}
	
	@Override
	protected void onPause() {
		
		super.onPause();
		if(isRegistered){
			if(mNetSateReceiver != null) {
				unregisterReceiver(mNetSateReceiver);
				isRegistered = false;
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		// onPause clears isRegistered after unregistering, so this only unregisters when onPause
		// did not.
		if(isRegistered){
			if(mNetSateReceiver != null)
				unregisterReceiver(mNetSateReceiver);
		}
	}

	/**
	 * Binds the views and applies static typefaces held on SnapOrderMerchant; must run before
	 * addClickListeners, which uses the bound views.
	 */
	public void initView() {

		loginButton = (Button) findViewById(R.id.loginButton);
		loginButton.setTypeface(SnapOrderMerchant.tf_segoeui_regular);
		forgotPassowrdTextView = (TextView) findViewById(R.id.forgotPasswordTextView);
		signUpTextView = (TextView) findViewById(R.id.signUpTextView);
		dontHaveAccountTextview = (TextView) findViewById(R.id.accountTextView);
		merchantAppTextView = (TextView) findViewById(R.id.merchantAppTextView);
		emailEditText = (EditText) findViewById(R.id.emailEditText);
		emailEditText.requestFocus();
		passwordEditText = (EditText) findViewById(R.id.passwordEditText);
		versionNameTextView = (TextView) findViewById(R.id.versionNameTextView);


		forgotPassowrdTextView.setTypeface(SnapOrderMerchant.tf_segoeui_semi_light);
		signUpTextView.setTypeface(SnapOrderMerchant.tf_segoeui_semi_light);
		dontHaveAccountTextview.setTypeface(SnapOrderMerchant.tf_segoeui_semi_light);
		emailEditText.setTypeface(SnapOrderMerchant.tf_segoeui_semi_light);
		passwordEditText.setTypeface(SnapOrderMerchant.tf_segoeui_semi_light);
		merchantAppTextView.setTypeface(SnapOrderMerchant.tf_segoeui_semi_light);

		// Fills str_versionName, which the second lookup below uses for the label text.
		try {
			PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			str_versionName = pinfo.versionName;
			int versionNumber = pinfo.versionCode;

		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}

		PackageManager pm = this.getPackageManager();
		PackageInfo pInfo;
		try {
			pInfo = pm.getPackageInfo(getPackageName(), 0);
			String version = pInfo.versionName;
			versionNameTextView.setTypeface(SnapOrderMerchant.tf_segoeui_semi_light);
			// The label reads "V " plus the version name, for example "V 2.1", but the next line
			// hides the view.
			versionNameTextView.setText("V " + str_versionName);
			versionNameTextView.setVisibility(View.GONE);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		
	}

	/**
	 * Only the three views registered in addClickListeners reach here; a forgot-password tap shows
	 * a toast, while the actual request is sent from onTouch.
	 */
	@Override
	public void onClick(View view) {
		if (view == loginButton) {

			loginValidation();
			
		}else if (view == forgotPassowrdTextView) {

			Toast.makeText(this, "Contact customer care.", Toast.LENGTH_LONG).show();

		}else if (view == signUpTextView) {
			
			showRegisterDialog();
			


		}
	}

	/**
	 * The dialog cannot be cancelled by touching outside it. Call places the call directly when
	 * CALL_PHONE is granted; otherwise it only requests the permission with request code 101.
	 */
	private void showRegisterDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Please call customer care to sign-up.");
		builder.setTitle("Information!");
		builder.setCancelable(false);
		builder.setPositiveButton("Call", new Dialog.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				callIntent.setData(Uri.parse("tel:18005550100"));

				if (ContextCompat.checkSelfPermission(context,
						Manifest.permission.CALL_PHONE)
						!= PackageManager.PERMISSION_GRANTED) {
					// Permission is not granted yet, so request it
					ActivityCompat.requestPermissions((Activity) context,
							new String[]{Manifest.permission.CALL_PHONE},
							101);
				} else {
					startActivity(callIntent);
				}

			}
		});
		builder.setNegativeButton("Close", new Dialog.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		Dialog loadingDialog = builder.create();
		loadingDialog.show();

	}

	/**
	 * Checks the fields in order and stops at the first failure: empty phone, empty password, then
	 * a phone shorter than 10 characters. Only a valid form with connectivity reaches doLogin.
	 */
	private void loginValidation() {
		emailId = emailEditText.getText().toString().trim();
		password = passwordEditText.getText().toString().trim();
		// Clears errors from an earlier attempt so only the current failure is shown.
		passwordEditText.setError(null);
		emailEditText.setError(null);

		boolean isValid = true;
		if (MerchantAppUtils.isEmpty(emailId)) {
			isValid = false;
			emailEditText.requestFocus();
			emailEditText.setError(getString(R.string.mobile_number_validation));
		} else if (MerchantAppUtils.isEmpty(password)) {
			isValid = false;
			passwordEditText.requestFocus();
			passwordEditText.setError(getString(R.string.enter_password));
		}else if(!MerchantAppUtils.isEmpty(emailId)){
			// The combined condition holds exactly when the trimmed length is below 10: "98765"
			// (5) gets the digit error, "9876543210" (10) passes.
			if ((emailId.trim().length() < 10)&&(emailId.trim().length() != 10)) {
				isValid = false;
				emailEditText.requestFocus();
				emailEditText.setError(getString(R.string.mobile_number_digit));
			}
		}

		if (isValid) {
			if(ConnectivityInfo.isConnectivityAvailable(LoginActivity.this)){
				doLogin();
			}else {
				Toast.makeText(this, getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
			}
			
		}
	}
	
	/**
	 * Returns false so the touch is not consumed and normal click handling still runs; a
	 * forgot-password touch with a non-empty number calls ForgotPasswordService.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v == forgotPassowrdTextView) {
			if (emailEditText.getText().toString().trim().length() > 0) {
				ForgotPasswordService(); 
			} else {
				MerchantAppUtils.showToastMessage(getApplicationContext(), "Please enter your mobile number");
			}

		} else if (v == dontHaveAccountTextview) {
			MerchantAppUtils.showToastMessage(getApplicationContext(), "Under Development");
		}
		return false;
	}

	
	/**
	 * Builds the loading dialog for DIALOG_LOADING, which showDialog reuses and dismissDialog
	 * hides; it is indeterminate and non-cancelable so a request cannot be abandoned from the
	 * dialog. Other ids yield null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_LOADING:
			dialog = new ProgressDialog(this);
			((ProgressDialog) dialog).setMessage(getString(R.string.progress_loading_message));
			dialog.setCancelable(false);
			((ProgressDialog) dialog).setIndeterminate(true);
			dialog.show();
			break;
		default:
			dialog = null;
		}

		return dialog;
	}
	
	/**
	 * Phone "9876543210" produces a JSON body with "phone":"9876543210" and "pwd" holding the
	 * password; HashMap order does not matter for JSON keys.
	 */
	private RequestBody getLoginParams(String username, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", username);
        params.put("pwd", password);
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                (new JSONObject(params)).toString());
    }
	
	/**
	 * Uses different keys from getLoginParams: username, password and loginMode, which carries the
	 * role.
	 */
	private RequestBody getLiciousLoginParams(String username, String password,String role) {
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);
        params.put("loginMode", role);
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                (new JSONObject(params)).toString());
    }
	
	/*User Login API*/
	private void doLiciousLogin() {
		// The dialog is shown before the call and dismissed first in both callbacks. A reply
		// counts as a login only when it is non-empty, is not an HTML page (one containing
		// "<!DOCTYPE" is taken to mean the server address changed) and has status "success".
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				showDialog(DIALOG_LOADING);
			}
		});
		Call<String> call = RetroClient.getRetroClient().checkLiciousLogin(getLiciousLoginParams(emailId, password,loginSelectionMode));
		call.enqueue(new Callback<String>() {
			
			@Override
			public void onResponse(Call<String> call, Response<String> response) {
				// Dismissing before any check means every outcome, including a null body, clears
				// the dialog.
				runOnUiThread(taskDone);
				if (response.body() != null) {
					String liciousLoginResponse = response.body();
					try {
						if (!liciousLoginResponse.isEmpty()) {
							if(liciousLoginResponse.contains("<!DOCTYPE")){
								Toast.makeText(getBaseContext(), getString(R.string.server_url_changed), Toast.LENGTH_LONG).show();
							}else{
								Gson gson = new GsonBuilder().create();
								JSONObject jsonResponse = new JSONObject(liciousLoginResponse);
								// getString throws JSONException when a key is absent, so a reply
								// without storeid or status lands in the catch and is only logged,
								// with no toast.
								if (jsonResponse.getString("storeid") != null && jsonResponse.getString("status").equals("success")){
									LoginDetails loginDetails = gson.fromJson(jsonResponse.toString(), LoginDetails.class);
									preferenceHelper.setLiciousLoginMode(loginSelectionMode);
									handlePostsList(loginDetails);
								}else{
									MerchantAppUtils.showToastMessage(LoginActivity.this, "Username, password and role are incorrect");
								}
							}
						}else{
							MerchantAppUtils.showToastMessage(LoginActivity.this, getString(R.string.server_not_connected));
						}
					} catch (Exception e) {
						AppLog.handleException(TAG, e);
					}

				}
			}
			
			@Override
			public void onFailure(Call<String> call, Throwable t) {
				runOnUiThread(taskDone);
			}
		});
		
	}
	
	/*User Login API*/
	private void doLogin() {
		// The server returns the literal text "null" for bad credentials; any other successful
		// body is parsed into LoginDetails. Non-2xx replies and transport failures both show the
		// server-not-connected toast.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				showDialog(DIALOG_LOADING);
			}
		});
		Call<ResponseBody> call = RetroClient.getRetroClient().checkLogin(getLoginParams(emailId, password));
		call.enqueue(new Callback<ResponseBody>() {
			
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				runOnUiThread(taskDone);
				if (response.isSuccessful()) {
					try {
						// string() reads and closes the body, so it can be read only once.
						String loginResponse = response.body().string();
						if(loginResponse.equalsIgnoreCase("null")){
							MerchantAppUtils.showToastMessage(LoginActivity.this,
									getString(R.string.username_password_incorrect));
						}else{
							Gson gson = new GsonBuilder().create();
							// Parsing into a JSONObject first makes malformed text throw into the
							// catch before Gson sees it.
							JSONObject jsonResponse = new JSONObject(loginResponse);
							LoginDetails loginDetails = gson.fromJson(jsonResponse.toString(), LoginDetails.class);
							handlePostsList(loginDetails);
						}
					} catch (Exception e) {
						AppLog.handleException(TAG, e);
					}

				}else {
					MerchantAppUtils.showToastMessage(LoginActivity.this,
							getString(R.string.server_not_connected));
				}
			}
			
			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				runOnUiThread(taskDone);
				MerchantAppUtils.showToastMessage(LoginActivity.this,
						getString(R.string.server_not_connected));
			}
		});
		
	}

	@Override
	protected void onStop() {
	super.onStop();
	// Stop the analytics tracking
	GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	/**
	 * Stores the parsed details in the field before the UI runnable, so SendMobileDetailsAsync and
	 * gotoMainPage read the new login. Registration runs only when a token exists and mobileBrand
	 * is non-empty; otherwise it goes straight to the main page.
	 */
	private void handlePostsList(LoginDetails loginDetails) {
		this.loginDetails = loginDetails;
		LoginActivity.this.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				if (gcmRegId !=null && gcmRegId.length() > 0 && mobileBrand.length() > 0) {
					// Spaces become underscores, e.g. "Model A 2" becomes "Model_A_2".
					mobileBrand = mobileBrand.replace(" ", "_");
					mobileModel = mobileModel.replace(" ", "_");
					new SendMobileDetailsAsync().execute();
				}else {
					gotoMainPage();
				}
			}
		});

	}
	
	/**
	 * Shows the dialog in onPreExecute, posts the registration in doInBackground and navigates in
	 * onPostExecute; doInBackground returns null on every path, so navigation happens whether or
	 * not registration worked.
	 */
	class SendMobileDetailsAsync extends AsyncTask<String, String, String> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(DIALOG_LOADING);
		
			response = "";
		}

		@Override
		protected String doInBackground(String... params) {

			try{
				// The flag is set only on 201 Created, so any other status leaves it false and the
				// next login tries again.
				if(!preferenceHelper.isFirebaseRegistered()){
				HttpClient httpClient = new SSLHttpClient().getHttpClient();
				HttpPost httpPost = new HttpPost(getResources().getString(R.string.fcm_registration_url));

				JSONObject jsonObj = new JSONObject();
				// The store id from the login reply identifies the client; token, brand and the
				// stored device id describe the device.
				jsonObj.put("clientId", String.valueOf(loginDetails.getStoreId()));
				jsonObj.put("token", gcmRegId);
				jsonObj.put("device", mobileBrand);
				jsonObj.put("deviceId", deviceId);
				jsonObj.put("platform", "Android");
				jsonObj.put("appName", "SnapMerchant");

				StringEntity se = new StringEntity(jsonObj.toString(), "UTF-8");
				se.setContentType("application/json");
				httpPost.setEntity(se);


				HttpResponse httpResponse = httpClient.execute(httpPost);
				int responseStatus=httpResponse.getStatusLine().getStatusCode();
				if(responseStatus == HttpStatus.SC_CREATED){
					preferenceHelper.setFirebaseRegistered(true);
				}

				}
			}catch(Exception e){
				// A failure is reported but does not stop navigation to the main page.
				MerchantAppUtils.sendException(e, LoginActivity.this);
			}
			return null;
		
		}

		@Override
		protected void onPostExecute(String result) {

			// onPostExecute already runs on the UI thread; the dialog is dismissed before
			// navigating.
			runOnUiThread(taskDone);
			parsingResponse();

		}

		/**
		 * Navigates unless the response text contains "<!DOCTYPE".
		 */
		private void parsingResponse() {

			if (response.contains("<!DOCTYPE")) {
				Toast.makeText(LoginActivity.this, getString(R.string.server_url_changed), Toast.LENGTH_LONG).show();
			}else
			{
					gotoMainPage();
			}
		}
	}

	/**
	 * finish only schedules removal, so the rest still runs; with this activity finished, going
	 * back from the home screen does not return to login. The static fields on
	 * HomeNavigationActivity are set before it starts so it reads this session.
	 */
	private void gotoMainPage() {
		finish();
		Intent intent = new Intent(this, HomeNavigationActivity.class);
		HomeNavigationActivity.selectedTabPosition = "0";
		HomeNavigationActivity.storeExpired = loginDetails !=null && loginDetails.getExpired();
		HomeNavigationActivity.currentMenu = 0;// by default 0
		preferences = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putString("storeId", String.valueOf(loginDetails.getStoreId()));
		editor.putString("ownStoreId", String.valueOf(loginDetails.getStoreId()));
		editor.putString("storeTypeID", "81");
		editor.putString("userName", loginDetails.getStoreNumber());
		editor.putBoolean("login_flag", true);
		editor.putString("password", password);
		editor.putString("storeName", String.valueOf(loginDetails.getStoreName()));
		editor.putLong("sbStoreId", loginDetails.getSbStoreId());
		editor.putString("token", loginDetails.getToken());
		// apply updates the in-memory preferences at once and writes to disk in the background, so
		// the started activity already sees these values.
		editor.apply();
		startActivity(intent);
	}

	/**
	 * Builds a JSON body with the single key "phone".
	 */
	private RequestBody requestParams(String mobileNumber) {
		Map<String, String> params = new HashMap<>();
		params.put("phone", mobileNumber);
		return RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
				(new JSONObject(params)).toString());
	}
	
	/**
	 * Posts the typed phone number. Only a body exactly equal to "Success", case-sensitive, shows
	 * the success alert with the number appended; any other body shows the failure alert, and a
	 * null body does nothing.
	 */
	public void ForgotPasswordService() {

		final String mobileNumber = emailEditText.getText().toString().trim();
		Call<String> call = RetroClient.getRetroClient().forgotPassword(requestParams(mobileNumber));
		call.enqueue(new Callback<String>() {

			@Override
			public void onResponse(Call<String> call, Response<String> response) {

				if (response.body() != null) {
					Log.d("SNAP", "inside response ForgotPasswordService---> " + response.body());
					runOnUiThread(taskDone);
					if (response.body().equals("Success")) {
						ForgotPasswordAlert(getResources().getString(R.string.success) + " " + mobileNumber);
					} else {
						ForgotPasswordAlert(getResources().getString(R.string.failure));
					}
				}
			}

			@Override
			public void onFailure(Call<String> call, Throwable t) {
				runOnUiThread(taskDone);
			}
		});

	}

	/**
	 * The OK handler is empty because AlertDialog closes itself when a button is clicked.
	 */
	public void ForgotPasswordAlert(String alertMessage) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(alertMessage);
		builder.setTitle("SnapOrder Merchant");
		builder.setCancelable(false);
		builder.setPositiveButton("Ok", new Dialog.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		Dialog loadingDialog = builder.create();
		loadingDialog.show();

	}


	private void checkNotNull(Object reference, String name) {
	}
}
