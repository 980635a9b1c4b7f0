package com.telvinia.snapmerchant.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelUuid;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.melvaren.btp.CieBluetoothPrinter;
import com.telvinia.snapmerchant.AppTest;
import com.telvinia.snapmerchant.R;
import com.telvinia.snapmerchant.gsonbean.GSONProductList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class EditOrderActivityTest extends AppTest {

    /** Robolectric's USB connection, whose printer answers a status read with {@code status}. */
    @Implements(UsbDeviceConnection.class)
    public static class UsbPrinterPort extends ShadowUsbDeviceConnection {
        static final ByteArrayOutputStream sent = new ByteArrayOutputStream();
        static byte status;

        @Implementation
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                buffer[0] = status;
                return 1;
            }
            sent.write(buffer, 0, length);
            return length;
        }
    }

    /**
     * Robolectric's Bluetooth socket to a SATO printer that answers the version query with
     * {@code version}; its stream fails once the socket is closed, as Android's does.
     */
    @Implements(BluetoothSocket.class)
    public static class PrinterSocket extends ShadowBluetoothSocket {
        static String version;
        /** Counted down by the next poll of the stream, which then lasts until the socket closes. */
        static volatile CountDownLatch polling;
        /** The thread that sent the version query. */
        static volatile Thread querying;
        private final CountDownLatch closed = new CountDownLatch(1);

        @Implementation
        protected InputStream getInputStream() {
            return new FilterInputStream(super.getInputStream()) {
                @Override
                public int available() throws IOException {
                    CountDownLatch poll = polling;
                    if (poll != null) {
                        polling = null;
                        poll.countDown();
                        try {
                            closed.await();
                        } catch (InterruptedException e) {
                            throw new IOException(e);
                        }
                    }
                    if (closed.getCount() == 0) {
                        throw new IOException("socket closed");
                    }
                    return super.available();
                }
            };
        }

        @Implementation
        protected OutputStream getOutputStream() {
            return new FilterOutputStream(super.getOutputStream()) {
                @Override
                public void write(byte[] data, int offset, int length) throws IOException {
                    out.write(data, offset, length);
                    if (length == 2 && data[offset] == 27 && data[offset + 1] == 'V') {
                        querying = Thread.currentThread();
                        if (version != null) {
                            getInputStreamFeeder().write(version.getBytes());
                        }
                    }
                }
            };
        }

        @Implementation
        protected void close() throws IOException {
            closed.countDown();
            super.close();
        }
    }

    @Before
    public void clearRecord() {
        UsbPrinterPort.sent.reset();
        UsbPrinterPort.status = 0;
        PrinterSocket.version = null;
        PrinterSocket.polling = null;
        PrinterSocket.querying = null;
    }

    @After
    public void closePrinter() {
        CieBluetoothPrinter.INSTANCE.closeService();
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

    /** What the AEM printer was sent, in order, as its log tells. */
    private static List<String> aemPrinted() {
        List<String> sent = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AEMPrinter")) {
            sent.add(item.msg.substring(item.msg.indexOf(": ") + 2));
        }
        return sent;
    }

    private static void pair(String name) {
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName(name);
        shadowOf(printer).setUuids(new ParcelUuid[] {ParcelUuid.fromString("00001101-0000-1000-8000-00805F9B34FB")});
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(printer));
    }

    /** Print, then pick the printer type (0 AEM, 1 SATO, 2 USB) in the chooser. */
    private static void print(EditOrderActivity bill, int type) {
        bill.findViewById(R.id.print).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(type);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the first printer in the SATO device list; returns the library's connection once it is made. */
    private static Thread pickSatoPrinter() throws InterruptedException {
        LinearLayout devices = (LinearLayout) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        shadowOf((ListView) devices.getChildAt(1)).performItemClick(0);
        // the library connects on its own thread, then has the main looper print the bill
        long end = System.currentTimeMillis() + 20000;
        while (ReflectionHelpers.getField(CieBluetoothPrinter.INSTANCE, "connectedThread") == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        return ReflectionHelpers.getField(CieBluetoothPrinter.INSTANCE, "connectedThread");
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
        EditOrderActivity bill = bill("", 20);
        bill.findViewById(R.id.print).performLongClick(); // no printer chosen yet: nothing opens
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        print(bill, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("            SNAPORDER BILL DETAILS    ", aemPrinted().get(2));
        String printed = String.join("", aemPrinted());
        assertTrue(printed, printed.contains("  Milk 1L                     |   2.0   | 60.00\n"));
        assertTrue(printed, printed.contains("  Basmati Rice                     |   1.5   | 180.00\n"));
        assertTrue(printed, printed.contains("  Soap                     |   3.0   | 75.00\n"));
        assertTrue(printed, printed.contains("TOTAL AMOUNT(Rs.) : 315.00[font 8]          BILLING AMOUNT(Rs.) : 335.00"));
        assertTrue(printed, printed.contains("Payment Mode : Cash on Delivery\n[font 20]         Delivery Option : Delivery\n"));
        assertTrue(printed, printed.endsWith("Thank You! Have a Pleasant Day\n\n\n\n\n"));
    }

    @Test
    public void satoPrinterSendsTheBillToTheBluetoothSocket() throws Exception {
        pair("CIE-BTP 01");
        EditOrderActivity bill = bill("", 0);
        print(bill, 1);
        Thread connection = pickSatoPrinter();
        InputStream socket = shadowOf((BluetoothSocket) ReflectionHelpers.getField(connection, "socket")).getOutputStreamSink();
        waitFor(() -> {
            try {
                return socket.available() > 2; // more than the library's 2-byte version query
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
        byte[] bytes = new byte[socket.available()];
        socket.read(bytes);
        String sent = new String(bytes);
        assertTrue(sent, sent.startsWith("\u001bV\u001ba\u0001\u001bE\u0001SNAPORDER BILL DETAILS\n"));
        assertTrue(sent, sent.contains("  Milk 1L\n         |   2.0   | 60.00\n\n\u001bd\u0001"));
        assertTrue(sent, sent.contains("  Basmati Rice\n         |   1.5   | 180.00\n"));
        assertTrue(sent, sent.contains("  Soap\n         |   3.0   | 75.00\n"));
        assertTrue(sent, sent.contains("   TOTAL AMOUNT(Rs.) : 315.00\n BILLING AMOUNT(Rs.) : 315.00\n"));
        assertTrue(sent, sent.contains("  Payment Mode : Cash on Delivery\n   Delivery Option : Delivery\n"));
        assertTrue(sent, sent.endsWith("\u001bE\u0001 Thank You! Have a Pleasant Day\n\n\n"));
    }

    @Test
    @Config(shadows = PrinterSocket.class)
    public void aSatoPrinterVersionNotEndingInThreeDigitsIsTakenAsTheOldestFirmware() throws Exception {
        PrinterSocket.version = "V1.0";
        List<Throwable> crashes = Collections.synchronizedList(new ArrayList<>());
        Thread.UncaughtExceptionHandler android = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e)); // on a phone the app would end
        try {
            pair("CIE-BTP 01");
            print(bill("", 0), 1);
            pickSatoPrinter();
            waitFor(() -> PrinterSocket.querying != null);
            PrinterSocket.querying.join(20000);
            assertEquals(Collections.emptyList(), crashes);
            assertEquals(CieBluetoothPrinter.STATE_CONNECTED, CieBluetoothPrinter.INSTANCE.getState());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(android);
        }
    }

    @Test
    @Config(shadows = PrinterSocket.class)
    public void aSatoConnectionClosedAtPauseIsMadeAgainAtResume() throws Exception {
        pair("CIE-BTP 01");
        print(bill("", 0), 1);
        Thread connection = pickSatoPrinter();
        CountDownLatch poll = new CountDownLatch(1);
        PrinterSocket.polling = poll;
        assertTrue(poll.await(20, TimeUnit.SECONDS));
        // the printing screen pauses, as the library is told, while its receive loop polls the stream
        CieBluetoothPrinter.INSTANCE.onActivityPause();
        connection.join(20000);
        assertEquals(CieBluetoothPrinter.STATE_NONE, CieBluetoothPrinter.INSTANCE.getState());
        CieBluetoothPrinter.INSTANCE.onActivityResume();
        waitFor(() -> CieBluetoothPrinter.INSTANCE.getState() == CieBluetoothPrinter.STATE_CONNECTED);
    }

    @Test
    public void withoutAPairedPrinterNothingPrints() {
        EditOrderActivity bill = bill("", 0);
        print(bill, 0);
        assertEquals("No Paired Printers Found, Please Pair With Printer and Try Again", ShadowToast.getTextOfLatestToast());
        print(bill, 1);
        LinearLayout devices = (LinearLayout) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals("Paired Devices\nNo paired devices found\nscan devices\n", texts(devices));
        ListView paired = (ListView) devices.getChildAt(1);
        shadowOf(paired).performItemClick(0); // the "No paired devices found" row
        devices.getChildAt(5).performClick(); // scan devices: a printer not paired is found
        BluetoothDevice found = ShadowBluetoothDevice.newInstance("00:11:22:33:44:66");
        shadowOf(found).setName("CIE-BTP 02");
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(devices), texts(devices).contains("CIE-BTP 02\n00:11:22:33:44:66\n"));
        shadowOf(paired).performItemClick(0);
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(app).getString("mBtpDeviceName", ""));
        pair("Headset");
        print(bill, 1);
        devices = (LinearLayout) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals(0, ((ListView) devices.getChildAt(1)).getCount());
        assertTrue(aemPrinted().isEmpty());
    }

    @Test
    public void narrowAemPrintersGetTheNarrowLayout() {
        pair("BTprinter2220");
        EditOrderActivity bill = bill("Out of stock", 0);
        print(bill, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("     SNAPORDER BILL DETAILS ", aemPrinted().get(2));
        String printed = String.join("", aemPrinted());
        assertTrue(printed, printed.contains("  Basmati Rice              |  1.5  | 180.00\n"));
        assertTrue(printed, printed.contains("   TOTAL AMOUNT(Rs.) : 315.00"));
        assertTrue(printed, printed.contains("  Cancel Reason : Out of stock\n"));
    }

    /** Plugs in a Hoin USB printer (bulk OUT and IN endpoints). */
    private void plugUsbPrinter(boolean permitted) {
        UsbEndpoint out = new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        UsbEndpoint in = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        UsbInterface printer = new UsbInterface(0, 0, "printer", UsbConstants.USB_CLASS_PRINTER, 1, 2);
        printer.setEndpoints(new Parcelable[] {out, in});
        UsbConfiguration configuration = new UsbConfiguration(1, "printer", 0, 50);
        configuration.setInterfaces(new Parcelable[] {printer});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x483, 0x5740, 0, 0, 0, "Hoin", "POS-80", "1.0",
                new UsbConfiguration[] {configuration}, "1", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "1";
                    }
                });
        shadowOf(app.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(device, permitted);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("storeName", "Green Basket Grocers").commit();
    }

    @Test
    @Config(shadows = UsbPrinterPort.class)
    public void usbPrinterGetsTheBillAtItsEndpoint() {
        plugUsbPrinter(true);
        EditOrderActivity bill = bill("", 0);
        print(bill, 2);
        String sent = UsbPrinterPort.sent.toString();
        assertEquals("Bill printing...", ShadowToast.getTextOfLatestToast());
        assertTrue(sent, sent.startsWith("\u001b!\u0010\u001b!\u0000\u001d!\u0001Green Basket Grocers\n\u001d!\u0000---"));
        assertTrue(sent, sent.contains("\nAsha Rao\n9000000001\nINV-5001\n"));
        assertTrue(sent, sent.contains("     Milk 1L\n                    |    2.0    |    60.00      \n"));
        assertTrue(sent, sent.contains("     Basmati Rice\n                    |    1.5    |    180.00      \n"));
        assertTrue(sent, sent.contains("     Soap\n                    |    3.0    |    75.00      \n"));
        assertTrue(sent, sent.contains("       TOTAL AMOUNT(Rs.) : 315.00\n            Payment Mode : Cash on Delivery\n"));
        assertTrue(sent, sent.contains("         Delivery Option : Delivery\n"));
        assertTrue(sent, sent.endsWith("E&OE                         Powered By TelviNia"));
    }

    @Test
    @Config(shadows = UsbPrinterPort.class)
    public void usbPrinterWithoutPaperOrPermissionPrintsNothing() {
        plugUsbPrinter(false);
        EditOrderActivity bill = bill("", 0);
        print(bill, 2);
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        // the user grants the permission the printer asked for
        app.sendBroadcast(new Intent("com.telvinia.snapmerchant.USB_PERMISSION").setPackage(app.getPackageName())
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("obtaining USB device access permissions success", ShadowToast.getTextOfLatestToast());
        plugUsbPrinter(true);
        UsbPrinterPort.status = 56;
        print(bill, 2);
        assertEquals("The printer has no paper", ShadowToast.getTextOfLatestToast());
        assertEquals(0, UsbPrinterPort.sent.size());
    }
}
