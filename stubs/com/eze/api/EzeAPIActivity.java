// Stand-in for the Ezetap payments SDK (see EzeAPI): the SDK's own screen, which answers the
// request it was started with and finishes with that answer as its result.
package com.eze.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class EzeAPIActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			String action = getIntent().getStringExtra("action");
			JSONObject request = new JSONObject(getIntent().getStringExtra("request"));
			JSONObject response = new JSONObject();
			int resultCode = RESULT_OK;
			// Initialisation here answers success whatever the request holds, with no check of its
			// credentials; Ezetap's SDK verifies them with its service and can answer a failure.
			if (action.equals("initialize")) {
				response.put("status", "success").put("result", new JSONObject().put("message", "Initialised"));
			} else if (action.equals("search")) {
				JSONArray data = new JSONArray();
				String start = request.optString("startDate"), end = request.optString("endDate") + "~";
				for (JSONObject txn : EzeAPI.transactions) {
					String date = txn.getJSONObject("receipt").getString("receiptDate");
					if (date.compareTo(start) >= 0 && date.compareTo(end) <= 0) {
						data.put(txn);
					}
				}
				response.put("status", "success").put("result", new JSONObject().put("data", data));
			} else {
				JSONObject txn = transaction(action, request);
				// The transaction is kept only in this process's memory, so a later search stops
				// finding it once the app's process ends, unlike Ezetap's service, which keeps
				// transactions on its servers.
				EzeAPI.transactions.add(txn);
				resultCode = RESULT_CANCELED;
				response.put("status", "fail").put("error", new JSONObject()
						.put("code", "EZETAP_0000082").put("message", "Payment not received"));
			}
			setResult(resultCode, new Intent().putExtra("response", response.toString()));
		} catch (JSONException e) {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	/** The transaction a payment request makes, a failed one. */
	private static JSONObject transaction(String mode, JSONObject request) throws JSONException {
		String txnId = "EZ" + System.nanoTime();
		JSONObject options = request.optJSONObject("options");
		JSONObject customer = options == null ? null : options.optJSONObject("customer");
		JSONObject references = new JSONObject().put("reference1", txnId);
		if (options != null && options.optJSONObject("references") != null) {
			references.put("reference2", options.getJSONObject("references").opt("reference2"));
		}
		return new JSONObject()
				.put("txn", new JSONObject().put("txnId", txnId).put("amount", request.optString("amount"))
						.put("paymentMode", mode).put("status", "FAILED"))
				.put("customer", customer == null ? new JSONObject() : customer)
				.put("receipt", new JSONObject().put("receiptDate",
						new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH).format(new Date())))
				.put("references", references);
	}
}
