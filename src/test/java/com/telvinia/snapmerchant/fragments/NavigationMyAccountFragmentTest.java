/*
 * Tests My Account for store "101", whose subscription has run out, so logging in lands on that
 * screen with the plan prices. Recharge needs a chosen plan and opens PaymentUiActivity. That
 * activity closes unpaid when no UPI app is installed. paidByUpi() installs a UPI app that answers
 * success. After that answer, both a refusal by the server and a lost connection end in "Something
 * went wrong", and the expiry date stays unchanged.
 */
package com.telvinia.snapmerchant.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.telvinia.snapmerchant.AppTest;
import com.telvinia.snapmerchant.R;
import com.telvinia.snapmerchant.activity.HomeNavigationActivity;
import com.telvinia.snapmerchant.payments.upi.ui.PaymentUiActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class NavigationMyAccountFragmentTest extends AppTest {

    /** The expired store's main screen, once My Account has loaded its prices. */
    private HomeNavigationActivity myAccount() {
        // The store id is saved before the activity is built, so it is already there when setup
        // starts the activity.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("ownStoreId", "101").apply();
        HomeNavigationActivity home = Robolectric.buildActivity(HomeNavigationActivity.class).setup().get();
        // "One Year" is the last price to appear, so its text marks the moment the price list has
        // loaded.
        waitFor(() -> texts(home.findViewById(R.id.frame_container)).contains("One Year"));
        return home;
    }

    private void recharge(HomeNavigationActivity home, int subscription) {
        // Zero means no plan is tapped, which lets the test press Recharge with nothing chosen.
        if (subscription != 0) {
            home.findViewById(subscription).performClick();
        }
        home.findViewById(R.id.rechargeButton).performClick();
    }

    @Test
    public void expiredStoreLoggingInSeesItsAccount() {
        HomeNavigationActivity home = logIn("9876543210", "basket@123");
        waitFor(() -> texts(home.findViewById(R.id.frame_container)).contains("One Year"));
        // The whole screen text is compared, including the expiry date and all four plan prices in
        // rupees.
        assertEquals("My Account\nGreen Basket Grocers\nMail: greenbasket@example.com\nPh :9876543210\n"
                + "Subscription valid till\n30-11-2026\nOne Month @ \u20B9499.00\nThree Month @ \u20B91399.00\n"
                + "Six Month @ \u20B92599.00\nOne Year @ \u20B94799.00\nRecharge\n", texts(home.findViewById(R.id.frame_container)));
    }

    @Test
    public void rechargeWithoutUpiAppEndsUnpaid() {
        HomeNavigationActivity home = myAccount();
        recharge(home, 0);
        assertEquals("Please select subscription types", ShadowToast.getTextOfLatestToast());
        recharge(home, R.id.halfYearlySubscription);
        Activity payment = follow(PaymentUiActivity.class);
        // With no app able to handle the payment, the payment screen shows "AppNotFound" and
        // finishes itself.
        assertEquals("AppNotFound", ShadowToast.getTextOfLatestToast());
        assertTrue(payment.isFinishing());
    }

    @Test
    public void accountWithoutANumberStillOpensThePayment() {
        server.find("stores", "id", "101").remove("phone"); // the account then comes without a mobile number
        // With no phone number in the account, the transaction reference still starts with the
        // number saved as userName.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("userName", "9876543210").apply();
        HomeNavigationActivity home = myAccount();
        recharge(home, R.id.oneMonthSubscription);
        PaymentUiActivity payment = follow(PaymentUiActivity.class);
        assertTrue(payment.getIntent().getData().getQueryParameter("tr").startsWith("9876543210SRD"));
    }

    /** Recharges through a UPI app on the phone, which answers success as one would; returns the app's request. */
    private ShadowActivity.IntentForResult paidByUpi(HomeNavigationActivity home, int subscription) {
        // A UPI app is registered with a VIEW filter for the "upi" scheme, so the payment screen
        // finds exactly one app to list.
        ComponentName upiApp = new ComponentName("com.example.upi", "com.example.upi.Pay");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("upi");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(upiApp);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(upiApp, filter);
        recharge(home, subscription);
        PaymentUiActivity payment = follow(PaymentUiActivity.class);
        RecyclerView apps = payment.findViewById(R.id.appsRecyclerView);
        waitFor(() -> apps.getChildCount() == 1);
        apps.getChildAt(0).performClick();
        // The request sent to the UPI app is captured here so callers can check its package,
        // request code and amount.
        ShadowActivity.IntentForResult upi = shadowOf(payment).getNextStartedActivityForResult();
        // The reply goes back to the payment screen as RESULT_OK with a success response string,
        // as a real UPI app would send it.
        shadowOf(payment).receiveResult(upi.intent, Activity.RESULT_OK, new Intent().putExtra("response",
                "txnId=UPI123&responseCode=00&Status=SUCCESS&txnRef=9876543210SRD&ApprovalRefNo=AP1"));
        return upi;
    }

    @Test
    public void paidRechargeIsRefusedByTheServer() {
        ShadowActivity.IntentForResult upi = paidByUpi(myAccount(), R.id.oneMonthSubscription);
        assertEquals("com.example.upi", upi.intent.getPackage());
        assertEquals(4400, upi.requestCode);
        // The one-month plan is billed at "499.00", matching the price shown on My Account.
        assertEquals("499.00", upi.intent.getData().getQueryParameter("am"));
        waitFor(() -> "Something went wrong".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject store = server.find("stores", "id", "101");
        // The expiry date is unchanged, so the refused report did not extend the subscription.
        assertEquals("30-11-2026", store.get("expiredOn").getAsString());
    }

    @Test
    public void paymentThatCannotBeReportedIsTold() {
        HomeNavigationActivity home = myAccount();
        // The server is stopped only after My Account has loaded, so only the payment report
        // fails.
        server.stop(); // the connection is lost before the payment is reported
        paidByUpi(home, R.id.oneMonthSubscription);
        waitFor(() -> "Something went wrong".equals(ShadowToast.getTextOfLatestToast()));
    }
}
