package com.telvinia.snapmerchant.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.aem.api.AEMPrinter;
import com.telvinia.snapmerchant.AppTest;
import com.telvinia.snapmerchant.R;
import com.telvinia.snapmerchant.gsonbean.GSONProductList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

public class EditOrderActivityTest extends AppTest {

    @Before
    public void clearRecord() {
        AEMPrinter.record.clear();
    }

    private static GSONProductList line(String name, double quantity, String units, double price) {
        GSONProductList line = new GSONProductList();
        line.setProductName(name);
        line.setQuantity(quantity);
        line.setUnits(units);
        line.setPrice(price);
        return line;
    }

    /** The bill of a delivery order of three lines, opened with the extras NewOrderActivity sends. */
    private EditOrderActivity bill(String cancelReason, double deliveryCharge) {
        ArrayList<GSONProductList> lines = new ArrayList<>();
        lines.add(line("Milk 1L", 2, "L", 30));
        lines.add(line("Basmati Rice", 1.5, "KG", 120));
        lines.add(line("Soap", 3, "PC", 25));
        Intent intent = new Intent(app, EditOrderActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("purchasedProducts", lines);
        intent.putExtra("totalAmount", "315.00");
        intent.putExtra("billingAmount", "315.00");
        intent.putExtra("pageNo", "2");
        intent.putExtra("paymentMode", "Cash on Delivery");
        intent.putExtra("utilityPoints", 0);
        intent.putExtra("storeEqualentPoint", 0);
        intent.putExtra("pointEquvalentAmount", 0);
        intent.putExtra("paymentOption", "delivery");
        intent.putExtra("saveAmount", "0");
        intent.putExtra("cancelReason", cancelReason);
        intent.putExtra("customerName", "Asha Rao");
        intent.putExtra("customerPhone", "9000000001");
        intent.putExtra("orderNumber", "INV-5001");
        intent.putExtra("storeName", 101L);
        intent.putExtra("deliveryCharge", deliveryCharge);
        intent.putExtra("walletPayment", 0.0);
        intent.putExtra("promoDiscount", 0.0);
        intent.putExtras(bundle);
        return Robolectric.buildActivity(EditOrderActivity.class, intent).setup().get();
    }

    private static void pair(String name) {
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName(name);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(printer));
    }

    /** Print, then pick the printer type (0 AEM, 1 SATO, 2 USB) in the chooser. */
    private static void print(EditOrderActivity bill, int type) {
        bill.findViewById(R.id.print).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(type);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void billShowsLinesTotalsPaymentDeliveryAndCancelReason() {
        EditOrderActivity bill = bill("Customer not available", 20);
        String shown = texts(bill.findViewById(R.id.bill_lay));
        assertTrue(shown, shown.contains("Milk 1L\n2.0*L\n₹ 60.00\nBasmati Rice\n1.5*KG\n₹ 180.00\nSoap\n3.0*PC\n₹ 75.00\n"));
        assertTrue(shown, shown.contains("To be paid\n₹ 315.00\n"));
        assertTrue(shown, shown.contains("Delivery Charge\n₹ 20.00\n"));
        assertTrue(shown, shown.contains("Billing Amount\n₹ 335.00\n"));
        assertTrue(shown, shown.contains("Payment Mode : Cash on Delivery\nDelivery Option : Delivery\n"));
        assertTrue(shown, shown.contains("Cancellation Reason :\n\tCustomer not available"));
    }

    @Test
    public void aemPrinterPrintsTheBill() {
        pair("BTprinter4218");
        EditOrderActivity bill = bill("", 0);
        print(bill, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("            SNAPORDER BILL DETAILS    ", AEMPrinter.record.get(2));
        String printed = String.join("", AEMPrinter.record);
        assertTrue(printed, printed.contains("  Milk 1L                     |   2.0   | 60.00\n"));
        assertTrue(printed, printed.contains("  Basmati Rice                     |   1.5   | 180.00\n"));
        assertTrue(printed, printed.contains("  Soap                     |   3.0   | 75.00\n"));
        assertTrue(printed, printed.contains("TOTAL AMOUNT(Rs.) : 315.00[font 8]          BILLING AMOUNT(Rs.) : 315.00"));
        assertTrue(printed, printed.contains("Payment Mode : Cash on Delivery\n[font 20]         Delivery Option : Delivery\n"));
        assertTrue(printed, printed.endsWith("Thank You! Have a Pleasant Day\n\n\n\n\n"));
    }
}
