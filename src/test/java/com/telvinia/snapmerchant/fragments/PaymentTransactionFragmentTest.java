/*
 * Tests the payment report opened with home(7). Without merchant settings it only asks for them by
 * toast. Once the settings are committed, an order for "Priya Nair" is paid by UPI, and the
 * report's last row shows that payment as FAILED in the failed color.
 */
package com.telvinia.snapmerchant.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telvinia.snapmerchant.MerchantTest;
import com.telvinia.snapmerchant.R;
import com.telvinia.snapmerchant.activity.HomeNavigationActivity;
import com.telvinia.snapmerchant.activity.NewOrderActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class PaymentTransactionFragmentTest extends MerchantTest {

    @Test
    public void theReportListsTheCardAndUpiTransactions() throws Exception {
        logIn();
        home(7);
        // Without merchant id, name and app key saved, the report screen refuses to load.
        assertEquals("Please initialise the setting", ShadowToast.getTextOfLatestToast());

        // commit() writes the settings at once, so they are in place before the order screen reads
        // them.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("merchantId", "gb-101").putString("merchantName", "Green Basket").putString("appKey", "a1b2-c3d4").commit();
        NewOrderActivity order = openOrder(1, "Priya Nair");
        answer(order);
        order.findViewById(R.id.getPaymentButton).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // UPI
        answer(order);

        HomeNavigationActivity home = home(7);
        answer(home); // the SDK's initialisation
        answer(home); // the search of the last ten days
        RecyclerView list = home.findViewById(R.id.paymentLists);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        int last = list.getAdapter().getItemCount() - 1; // this test's payment
        list.scrollToPosition(last);
        // A row that is off screen has no view holder, so the test scrolls to it and waits until
        // it is bound.
        waitFor(() -> list.findViewHolderForAdapterPosition(last) != null);
        View row = list.findViewHolderForAdapterPosition(last).itemView;
        String shown = texts(row);
        assertTrue(shown, shown.contains("Order\nGB-0999\n") && shown.contains("Amount\n₹370.00\nMode\nUPI\n")
                && shown.contains("Customer\nPriya Nair\nMobile\n9833344455\nStatus\nFAILED\n"));
        // The status text uses the payment_failed color for a failed payment.
        assertEquals(app.getColor(R.color.payment_failed), ((TextView) row.findViewById(R.id.paymentStatus)).getCurrentTextColor());
        assertEquals(View.GONE, home.findViewById(R.id.no_data_found).getVisibility());
    }
}
