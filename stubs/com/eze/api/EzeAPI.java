// Stand-in for the Ezetap payments SDK (com.eze.api.EzeAPI), which can't be had: a billing
// service that takes no money. As the SDK does, each call starts a screen of its own for a result
// (EzeAPIActivity), whose answer comes back to the calling Activity's onActivityResult with a
// String extra "response" holding {status, result, error}. Every payment is answered unpaid
// (RESULT_CANCELED with an error) and noted as a FAILED transaction; a transaction search answers
// the transactions noted so far, none of them paid.
package com.eze.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class EzeAPI {

	/** The transactions taken so far, as a search answers them. */
	static final List<JSONObject> transactions = new ArrayList<>();

	public static void initialize(Context context, int requestCode, JSONObject request) {
		start(context, requestCode, "initialize", request);
	}

	public static void cardTransaction(Activity activity, int requestCode, JSONObject request) {
		start(activity, requestCode, "CARD", request);
	}

	public static void upiTransaction(Activity activity, int requestCode, JSONObject request) {
		start(activity, requestCode, "UPI", request);
	}

	public static void remotePayment(Activity activity, int requestCode, JSONObject request) {
		start(activity, requestCode, "REMOTE_PAY", request);
	}

	public static void searchTransaction(Context context, int requestCode, JSONObject request) {
		start(context, requestCode, "search", request);
	}

	private static void start(Context context, int requestCode, String action, JSONObject request) {
		Intent intent = new Intent(context, EzeAPIActivity.class);
		intent.putExtra("action", action);
		intent.putExtra("request", request.toString());
		((Activity) context).startActivityForResult(intent, requestCode);
	}
}
