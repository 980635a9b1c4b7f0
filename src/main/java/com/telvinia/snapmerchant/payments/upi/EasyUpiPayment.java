package com.telvinia.snapmerchant.payments.upi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.telvinia.snapmerchant.payments.upi.listener.PaymentStatusListener;
import com.telvinia.snapmerchant.payments.upi.ui.PaymentUiActivity;

/**
 * Pays through a UPI app on the phone: startPayment opens PaymentUiActivity, which lists the apps
 * that take the payment and hands the chosen app's reply to the PaymentStatusListener.
 */
public final class EasyUpiPayment {

    /** The listener of the payment under way; PaymentUiActivity reports to it. */
    public static PaymentStatusListener listener;

    private final Activity activity;
    private final Uri uri;

    private EasyUpiPayment(Activity activity, Uri uri) {
        this.activity = activity;
        this.uri = uri;
    }

    public void startPayment() {
        activity.startActivity(new Intent(activity, PaymentUiActivity.class).setData(uri));
    }

    public void setPaymentStatusListener(PaymentStatusListener paymentStatusListener) {
        listener = paymentStatusListener;
    }

    public static final class Builder {
        private Activity activity;
        /**
         * Parameters go into the link in call order, encoded by Uri.Builder. For example,
         * setPayeeName("A B") adds pn=A%20B, and a setter called twice adds its key twice.
         */
        private final Uri.Builder uri = new Uri.Builder().scheme("upi").authority("pay");
        private String amount;

        public Builder with(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setPayeeVpa(String vpa) {
            uri.appendQueryParameter("pa", vpa);
            return this;
        }

        public Builder setPayeeName(String name) {
            uri.appendQueryParameter("pn", name);
            return this;
        }

        public Builder setTransactionId(String id) {
            uri.appendQueryParameter("tid", id);
            return this;
        }

        public Builder setTransactionRefId(String refId) {
            uri.appendQueryParameter("tr", refId);
            return this;
        }

        public Builder setDescription(String description) {
            uri.appendQueryParameter("tn", description);
            return this;
        }

        public Builder setAmount(String amount) {
            // Held back instead of appended, so that build can put am and cu last.
            this.amount = amount;
            return this;
        }

        public EasyUpiPayment build() {
            // Appends to the one shared builder, so a second build call adds am and cu again. The
            // currency is always INR.
            uri.appendQueryParameter("am", amount).appendQueryParameter("cu", "INR");
            return new EasyUpiPayment(activity, uri.build());
        }
    }
}
