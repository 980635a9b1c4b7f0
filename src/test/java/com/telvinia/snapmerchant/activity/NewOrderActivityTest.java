/*
 * Exercises NewOrderActivity on orders that MerchantTest's logIn, openOrder and order helpers take
 * from the test server: processing, delivering, cancelling with a reason, changing the billing
 * amount, editing and deleting lines, refusing changes an order has already passed, the contact
 * screen, Ezetap card payment, lost connectivity and the bill screen. Most actions show a
 * confirmation alert and then a result alert; ok() answers them in turn, backToTab checks which
 * HomeNavigationActivity tab the result returns to, and order(id) reads the stored record to
 * confirm what was saved. Processing sets status 2 (tab 1), delivery 3 (tab 2) and cancelling 4
 * (tab 3).
 */
package com.telvinia.snapmerchant.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.telvinia.snapmerchant.MerchantTest;
import com.telvinia.snapmerchant.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class NewOrderActivityTest extends MerchantTest {

    /**
     * Holds the last alert that ok() pressed, so the next call waits for a newer alert instead of
     * returning one already answered, because a dismissed alert can remain the latest one.
     */
    private AlertDialog handled;

    /** Waits for the next alert, presses its positive button and returns its message. */
    private String ok() {
        // The alert must be new and still showing; processing, for example, shows a confirmation
        // first and a result alert once the server answers, and two ok() calls take them in that
        // order.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog() != handled
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        handled = ShadowAlertDialog.getLatestAlertDialog();
        String message = String.valueOf(shadowOf(handled).getMessage());
        handled.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return message;
    }

    /** The main screen that an alert's button went back to, on tab {@code tab}. */
    private HomeNavigationActivity backToTab(int tab) {
        HomeNavigationActivity home = follow(HomeNavigationActivity.class);
        // Fails unless the pager landed on the expected tab, so a result that returns to the wrong
        // list is caught here.
        assertEquals(tab, ((ViewPager) home.findViewById(R.id.pager)).getCurrentItem());
        return home;
    }

    private static String shown(NewOrderActivity order, int id) {
        return texts(order.findViewById(id));
    }

    /** Enters {@code reason} in the cancel dialog that is showing and submits it. */
    private static EditText cancelWithReason(String reason) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Works only while the cancel dialog is the latest one shown; the field is returned so
        // callers can read its error.
        EditText text = dialog.findViewById(R.id.cancel_edittext);
        text.setText(reason);
        dialog.findViewById(R.id.btn_submit).performClick();
        return text;
    }

    /** Opens the edit dialog of the order's line {@code line}. */
    private static Dialog editLine(NewOrderActivity order, int line) {
        ViewGroup lines = order.findViewById(R.id.productListItemLayout);
        // A line's delete_product button opens that line's edit dialog, which holds both quantity
        // editing and deletion, rather than deleting the line at once.
        lines.getChildAt(line).findViewById(R.id.delete_product).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void processingANewOrderMovesItToInProcess() throws Exception {
        logIn();
        NewOrderActivity order = openOrder(0, "Rahul Verma");
        assertTrue(shown(order, R.id.productListItemLayout).contains("Basmati Rice"));
        // The first ok() confirms; the second returns the result message, after which the order
        // must be on tab 1 and stored with status 2.
        order.findViewById(R.id.processOrderButton).performClick();
        ok();
        assertEquals(order.getString(R.string.order_process_confirmation), ok());
        waitForOrders(backToTab(1), 1, "Rahul Verma");
        assertEquals("2", order("5002").get("status").getAsString());
    }

    @Test
    public void cancellingTakesAReason() throws Exception {
        logIn();
        NewOrderActivity order = openOrder(0, "Anita Sharma");
        order.findViewById(R.id.cancelOrderButton).performClick();
        // A reason of only spaces is refused with an error and leaves 5001 at status 1 on the
        // server; a real reason then cancels it and is stored as cancel_reason.
        EditText reason = cancelWithReason("   ");
        assertEquals("Please Enter Something!", String.valueOf(reason.getError()));
        assertEquals("1", order("5001").get("status").getAsString());
        cancelWithReason("Out of stock");
        assertEquals(order.getString(R.string.order_cancel_confirmation), ok());
        waitForOrders(backToTab(3), 3, "Anita Sharma");
        assertEquals("4", order("5001").get("status").getAsString());
        assertEquals("Out of stock", order("5001").get("cancel_reason").getAsString());
    }

    @Test
    public void deliveringAnOrderInProcess() throws Exception {
        logIn();
        NewOrderActivity order = openOrder(1, "Priya Nair");
        Button deliver = order.findViewById(R.id.processOrderButton);
        // On an in-process order the process button shows the delivery action, and pressing it
        // moves the order to status 3 on tab 2.
        assertEquals(order.getString(R.string.process_to_delivery), deliver.getText().toString());
        deliver.performClick();
        ok();
        assertEquals(order.getString(R.string.order_moved_to_inprocess), ok());
        waitForOrders(backToTab(2), 2, "Priya Nair");
        assertEquals("3", order("5004").get("status").getAsString());
    }

    @Test
    public void changingTheBillingAmount() throws Exception {
        logIn();
        NewOrderActivity order = openOrder(1, "Priya Nair");
        // On an in-process order the cancel button opens the billing-amount dialog instead,
        // prefilled with the stored total of 370.00.
        order.findViewById(R.id.cancelOrderButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText amount = dialog.findViewById(R.id.orderAmountEditText);
        assertEquals("370.00", amount.getText().toString());
        // An empty amount is refused inside the dialog; 350.5 is then accepted, the reopened
        // activity shows it with two decimals as 350.50, and the server stores 350.5 as
        // total_price.
        amount.setText("");
        dialog.findViewById(R.id.amountOkButton).performClick();
        assertEquals("Enter billing Amount!", String.valueOf(amount.getError()));
        amount.setText("350.5");
        dialog.findViewById(R.id.amountOkButton).performClick();
        assertEquals(order.getString(R.string.billing_amount_changed_message), ok());
        NewOrderActivity reloaded = follow(NewOrderActivity.class);
        waitFor(() -> shown(reloaded, R.id.billingAmountValueTextView).contains("350.50"));
        assertEquals(350.5, order("5004").get("total_price").getAsDouble(), 0);
    }

    @Test
    public void editingALineRecomputesTheOrderAndRemovingTheLastLineCancelsIt() throws Exception {
        logIn();
        NewOrderActivity order = openOrder(0, "Rahul Verma");
        Dialog edit = editLine(order, 1); // Basmati Rice, 2 KG at 120
        edit.findViewById(R.id.edit_quantity).performClick();
        EditText quantity = edit.findViewById(R.id.ed_quantity);
        assertEquals("2.0", quantity.getText().toString());
        // 2.5, above the line's current 2.0, is refused; 1.5 is accepted, bringing the line to 1.5
        // × 120 = 180 and the order total to 435.00.
        quantity.setText("2.5");
        edit.findViewById(R.id.btn_change).performClick();
        assertEquals("Please enter valid quantity", String.valueOf(quantity.getError()));
        quantity.setText("1.5");
        edit.findViewById(R.id.btn_change).performClick();
        waitFor(() -> shown(order, R.id.totalAmoutValueTextView).contains("435.00"));
        assertEquals("Quantity edited successfully", ShadowToast.getTextOfLatestToast());

        editLine(order, 0).findViewById(R.id.delete_thisproduct).performClick(); // Amul Butter
        // After Amul Butter is removed only the 180.00 rice line remains, so Amul Butter's line
        // came to 435 − 180 = 255; the server records one product and a total of 180.0.
        waitFor(() -> shown(order, R.id.totalAmoutValueTextView).contains("180.00"));
        assertEquals("Deleted successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((ViewGroup) order.findViewById(R.id.productListItemLayout)).getChildCount());
        assertEquals(1, order("5002").get("n_products").getAsInt());
        assertEquals(180.0, order("5002").get("total_price").getAsDouble(), 0);

        // With a single line left, its delete button reads Cancel This Order and leads into the
        // normal cancel-with-reason flow, ending on tab 3 with status 4.
        Button delete = editLine(order, 0).findViewById(R.id.delete_thisproduct);
        assertEquals("Cancel This Order", delete.getText().toString());
        delete.performClick();
        cancelWithReason("Customer not reachable");
        assertEquals(order.getString(R.string.order_cancel_confirmation), ok());
        backToTab(3);
        assertEquals("4", order("5002").get("status").getAsString());
    }

    @Test
    public void aChangeTheOrderHasAlreadyPassedIsRefused() throws Exception {
        logIn();
        NewOrderActivity order = openOrder(0, "Rahul Verma");
        order("5002").addProperty("status", "2"); // processed meanwhile on another device
        // Each case changes the stored status behind the open screen before acting; the server's
        // answer appears as the matching already_ message, and the screen still returns to that
        // state's tab.
        order.findViewById(R.id.processOrderButton).performClick();
        ok();
        assertEquals(order.getString(R.string.already_inprocessed), ok());
        backToTab(1);

        order = openOrder(0, "Anita Sharma");
        order("5001").addProperty("status", "4");
        order.findViewById(R.id.cancelOrderButton).performClick();
        cancelWithReason("Out of stock");
        assertEquals(order.getString(R.string.already_cancelled), ok());
        backToTab(3);

        order = openOrder(1, "Priya Nair");
        order("5004").addProperty("status", "3");
        order.findViewById(R.id.cancelOrderButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.orderAmountEditText)).setText("300");
        dialog.findViewById(R.id.amountOkButton).performClick();
        assertEquals(order.getString(R.string.already_delivered), ok());
        backToTab(2);
        // The refused changes leave the data as it was: the total stays 370.0 and no cancel reason
        // is written to 5001.
        assertEquals(370.0, order("5004").get("total_price").getAsDouble(), 0);
        assertEquals("", order("5001").get("cancel_reason").getAsString());
    }

    @Test
    public void theContactScreenShowsTheCustomer() throws Exception {
        logIn();
        NewOrderActivity order = openOrder(0, "Anita Sharma");
        long now = SystemClock.uptimeMillis();
        // The order layout gets a raw ACTION_DOWN touch event rather than a click, and the contact
        // screen is expected to start from it.
        order.findViewById(R.id.orderItemLayout).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ContactsDetails contact = follow(ContactsDetails.class);
        String shown = texts(contact.getWindow().getDecorView());
        // Passing shown as the assertion message prints the whole screen text on failure; this
        // customer has no email, so no Email line may appear.
        assertTrue(shown, shown.contains("Anita Sharma\nAddress1 - Flat 12, Lake View Apartments\nAddress2 - MG Road\n"
                + "Landmark - Opposite City Mall\nCity - Bengaluru\nZipcode - 560001\nMobile No - 9811122233\n"));
        assertFalse(shown.contains("Email"));
        contact.findViewById(R.id.callCustomerButton).performClick();
        Intent call = shadowOf(app).getNextStartedActivity();
        // Unlike sign-up on the login screen, calling a customer opens the dialler with
        // ACTION_DIAL, which needs no call permission.
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:9811122233", call.getDataString());
    }

    @Test
    public void anEzetapCardPaymentIsAnsweredUnpaidAndAPaidOneIsReported() throws Exception {
        logIn();
        // The merchant id, name and app key are stored before the order opens; the payment button
        // stays hidden until the SDK's initialisation is answered.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("merchantId", "gb-101").putString("merchantName", "Green Basket").putString("appKey", "a1b2-c3d4").commit();
        NewOrderActivity order = openOrder(1, "Anita Sharma");
        View pay = order.findViewById(R.id.getPaymentButton);
        assertEquals(View.GONE, pay.getVisibility());
        answer(order); // the SDK's initialisation
        assertEquals(View.VISIBLE, pay.getVisibility());

        pay.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // Card
        // An unpaid answer to the card request shows Payment not received, records no payment and
        // leaves the button visible for another try.
        answer(order);
        assertEquals("Payment not received", ShadowToast.getTextOfLatestToast());
        assertEquals(0, order("5003").getAsJsonArray("payments").size());
        assertEquals(View.VISIBLE, pay.getVisibility());

        // a paid card payment, as Ezetap's screen would answer it
        pay.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The result is fed straight into the activity's pending request; an AUTHORIZED
        // transaction of 640.00 marks the order Paid, hides the button and stores the payment with
        // the Online Payment mode.
        shadowOf(order).receiveResult(shadowOf(order).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("response",
                "{\"status\":\"success\",\"result\":{\"txn\":{\"txnId\":\"EZ1\",\"amount\":\"640.00\",\"status\":\"AUTHORIZED\"}}}"));
        waitFor(() -> shown(order, R.id.totalAmoutTextView).equals("Paid\n"));
        assertEquals(View.GONE, pay.getVisibility());
        assertEquals("640.00", order("5003").getAsJsonArray("payments").get(0).getAsJsonObject().get("amount").getAsString());
        assertEquals("Online Payment", order("5003").get("payment_mode").getAsString());
    }

    @Test
    public void aLostConnectionIsToldWhileAnOrderShows() throws Exception {
        logIn();
        openOrder(0, "Anita Sharma");
        // Removing the active network, broadcasting CONNECTIVITY_ACTION and idling the main looper
        // so the receiver runs must raise the no-connection toast while the order is shown.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editOrderOpensTheBillOfTheOrder() throws Exception {
        logIn();
        order("5001").addProperty("wallet_price", 20.0); // total 355.00, delivery 30.00
        NewOrderActivity order = openOrder(0, "Anita Sharma");
        // The billing amount is the total plus delivery less the wallet amount: 355.00 + 30.00 −
        // 20.00 = 365.00.
        assertEquals("₹ 365.00\n", shown(order, R.id.billingAmountValueTextView));
        order.findViewById(R.id.editOrderButton).performClick();
        EditOrderActivity bill = follow(EditOrderActivity.class);
        // The bill lists each line as name, quantity*unit and a price, followed by the total and
        // the billing amount.
        String shown = texts(bill.findViewById(R.id.bill_lay));
        assertTrue(shown, shown.contains("Tata Salt 1 kg\n2.0*PC\n₹ 50.00\n"));
        assertTrue(shown, shown.contains("Tomatoes\n1.5*KG\n₹ 60.00\n"));
        assertTrue(shown, shown.contains("₹ 355.00"));
        assertTrue(shown, shown.contains("Billing Amount\n₹ 365.00\n"));
    }
}
