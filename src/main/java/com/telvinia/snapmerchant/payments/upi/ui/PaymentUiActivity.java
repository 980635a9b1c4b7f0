/*
 * Starts the payment in a UPI app and reports the outcome to the static EasyUpiPayment.listener.
 * onCreate lists the apps that resolve the ACTION_VIEW intent for the URI this screen was started
 * with. If none resolve, it reports onAppNotFound and closes. onActivityResult parses the app's
 * response string into a TransactionDetails, reports it, then reports one status callback and
 * closes.
 */
package com.telvinia.snapmerchant.payments.upi.ui;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvinia.snapmerchant.R;
import com.telvinia.snapmerchant.payments.upi.EasyUpiPayment;
import com.telvinia.snapmerchant.payments.upi.listener.PaymentStatusListener;
import com.telvinia.snapmerchant.payments.upi.model.TransactionDetails;
import com.telvinia.snapmerchant.payments.upi.ui.adapter.AppsAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the UPI apps that can take the payment (the upi://pay URI this screen is started with);
 * the chosen app's reply (request code 4400) goes to EasyUpiPayment's listener.
 */
public class PaymentUiActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh ACTION_VIEW intent with the same data, so the package manager can list each
        // activity that handles the payment URI.
        Intent payment = new Intent(Intent.ACTION_VIEW, getIntent().getData());
        List<ResolveInfo> apps = getPackageManager().queryIntentActivities(payment, 0);
        // Closes before any layout is set, so an empty list never shows.
        if (apps.isEmpty()) {
            EasyUpiPayment.listener.onAppNotFound();
            finish();
            return;
        }
        setContentView(R.layout.activity_upi_payment);
        RecyclerView list = findViewById(R.id.appsRecyclerView);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new AppsAdapter(this, apps, payment));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes are ignored, and the screen stays open.
        if (requestCode != 4400) {
            return;
        }
        PaymentStatusListener listener = EasyUpiPayment.listener;
        String response = data == null ? null : data.getStringExtra("response");
        // A missing result intent and a missing "response" extra both count as a cancel.
        if (response == null) {
            listener.onTransactionCancelled();
        } else {
            // the UPI reply: txnId=..&responseCode=..&Status=..&txnRef=..&ApprovalRefNo=..
            Map<String, String> reply = new HashMap<>();
            for (String pair : response.split("&")) {
                // The limit of 2 keeps any '=' inside a value. For example,
                // "txnId=a=b&Status=SUCCESS" gives txnid "a=b" and status "SUCCESS". Keys are
                // lowercased, so "Status" and "status" both match. A pair with no '=' maps to "",
                // and a repeated key keeps its last value.
                String[] keyValue = pair.split("=", 2);
                reply.put(keyValue[0].toLowerCase(), keyValue.length > 1 ? keyValue[1] : "");
            }
            TransactionDetails details = new TransactionDetails(reply.get("txnid"), reply.get("responsecode"),
                    reply.get("approvalrefno"), reply.get("status"), reply.get("txnref"));
            // onTransactionCompleted always comes before the status callback.
            listener.onTransactionCompleted(details);
            // The match ignores case. A null or unknown status falls through to
            // onTransactionFailed.
            if ("success".equalsIgnoreCase(details.getStatus())) {
                listener.onTransactionSuccess();
            } else if ("submitted".equalsIgnoreCase(details.getStatus())) {
                listener.onTransactionSubmitted();
            } else {
                listener.onTransactionFailed();
            }
        }
        finish();
    }
}
