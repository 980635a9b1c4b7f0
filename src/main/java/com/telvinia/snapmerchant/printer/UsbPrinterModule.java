/*
 * Drives a USB receipt printer. The handler learns of a granted permission through message 0.
 * open() lazily opens one device at a time and claims the first interface that has a bulk OUT
 * endpoint. sendByte and revByte reuse that connection until another device is passed or close()
 * runs. close() also unregisters the permission receiver, so getPermission registers it again when
 * called next.
 */
package com.telvinia.snapmerchant.printer;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import java.io.UnsupportedEncodingException;

/**
 * A USB (ESC/POS) receipt printer on Android's USB host API: finds the printer by vendor and
 * product id, asks for the user's permission (posting what=0 to the handler when granted), sends
 * bytes to its bulk OUT endpoint and reads its status byte from the bulk IN endpoint.
 */
public class UsbPrinterModule {

    private static final String TAG = "UsbPrinterModule";
    private static final String ACTION_USB_PERMISSION = "com.telvinia.snapmerchant.USB_PERMISSION";
    /**
     * Milliseconds allowed for each bulk write.
     */
    private static final int TIMEOUT = 3000;
    /**
     * Shorter wait for the one-byte status read, so a silent printer blocks the caller for at most
     * half a second.
     */
    private static final int STATUS_TIMEOUT = 500;

    private final Context context;
    private final Handler handler;
    private final UsbManager usbManager;
    private boolean logs = false;

    /**
     * The device the current connection belongs to. It is set only after a successful claim, and
     * open() compares against it to reuse the connection.
     */
    private UsbDevice openDevice;
    private UsbDeviceConnection connection;
    private UsbInterface usbInterface;
    private UsbEndpoint endpointOut;
    private UsbEndpoint endpointIn;
    private boolean receiverRegistered = false;

    /**
     * Posts only when permission is granted. A refusal posts nothing, so callers waiting on
     * message 0 get no reply.
     */
    private final BroadcastReceiver permissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            if (ACTION_USB_PERMISSION.equals(intent.getAction())
                    && intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                handler.sendEmptyMessage(0);
            }
        }
    };

    public UsbPrinterModule(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        this.usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    /** The attached device with these ids, or null. */
    public UsbDevice getDev(int vendorId, int productId) {
        // Returns the first match in the device map's iteration order.
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            if (device.getVendorId() == vendorId && device.getProductId() == productId) {
                return device;
            }
        }
        return null;
    }

    public boolean isHasPermission(UsbDevice device) {
        return usbManager.hasPermission(device);
    }

    public void getPermission(UsbDevice device) {
        // Registered once per module lifetime, until close() unregisters it.
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(permissionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(permissionReceiver, filter);
            }
            receiverRegistered = true;
        }
        // The explicit package keeps the broadcast inside the app. FLAG_MUTABLE lets the system
        // add EXTRA_PERMISSION_GRANTED to the intent.
        PendingIntent intent = PendingIntent.getBroadcast(context, 0,
                new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName()), PendingIntent.FLAG_MUTABLE);
        usbManager.requestPermission(device, intent);
    }

    /** Logs every transfer when on. */
    public void printerLogs(boolean on) {
        logs = on;
    }

    /** Sends the bytes to the printer (nothing without permission or a bulk OUT endpoint). */
    public void sendByte(byte[] bytes, UsbDevice device) {
        if (bytes == null || bytes.length == 0 || !open(device) || endpointOut == null) {
            return;
        }
        // The result is the byte count written, or negative on failure. It is only logged; a short
        // write is not retried.
        int sent = connection.bulkTransfer(endpointOut, bytes, bytes.length, TIMEOUT);
        if (logs) {
            Log.d(TAG, "sent " + sent + " of " + bytes.length + " bytes");
        }
    }

    /** Sends the text in the charset (the platform's when the charset is unknown). */
    public void sendMsg(String text, String charset, UsbDevice device) {
        if (text.length() == 0) {
            return;
        }
        byte[] bytes;
        try {
            // Falls back to the platform default charset when the charset name is unknown.
            bytes = text.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            bytes = text.getBytes();
        }
        sendByte(bytes, device);
    }

    /** Reads the printer's status byte; -1 if none could be read. */
    public int revByte(UsbDevice device) {
        if (!open(device) || endpointIn == null) {
            return -1;
        }
        byte[] status = new byte[1];
        int read = connection.bulkTransfer(endpointIn, status, 1, STATUS_TIMEOUT);
        if (logs) {
            Log.d(TAG, "status " + (read > 0 ? status[0] : read));
        }
        // The byte is sign-extended, so status values above 0x7F come back negative.
        return read > 0 ? status[0] : -1;
    }

    public void close() {
        if (connection != null) {
            connection.releaseInterface(usbInterface);
            connection.close();
            connection = null;
        }
        openDevice = null;
        if (receiverRegistered) {
            context.unregisterReceiver(permissionReceiver);
            receiverRegistered = false;
        }
    }

    /** Opens the device and claims its interface with bulk endpoints, once. */
    private boolean open(UsbDevice device) {
        // Returns true at once when this device already holds the connection. A different device
        // first closes the old connection, which also unregisters the receiver.
        if (device == null) {
            return false;
        }
        if (connection != null && device.equals(openDevice)) {
            return true;
        }
        if (connection != null) {
            close();
        }
        if (!usbManager.hasPermission(device)) {
            return false;
        }
        endpointOut = null;
        // Stops at the first interface with a bulk OUT endpoint. Both endpoints are reset for each
        // interface, so endpointIn, if set, belongs to that same interface. usbInterface ends up
        // as the last interface examined.
        for (int i = 0; i < device.getInterfaceCount() && endpointOut == null; i++) {
            UsbInterface intf = device.getInterface(i);
            endpointOut = null;
            endpointIn = null;
            for (int j = 0; j < intf.getEndpointCount(); j++) {
                UsbEndpoint ep = intf.getEndpoint(j);
                if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    if (ep.getDirection() == UsbConstants.USB_DIR_OUT) {
                        endpointOut = ep;
                    } else {
                        endpointIn = ep;
                    }
                }
            }
            usbInterface = intf;
        }
        if (endpointOut == null) {
            return false;
        }
        connection = usbManager.openDevice(device);
        // Passing true to claimInterface forces the kernel driver off the interface. The
        // connection stays null on failure, so the next call tries again.
        if (connection == null || !connection.claimInterface(usbInterface, true)) {
            connection = null;
            return false;
        }
        openDevice = device;
        return true;
    }
}
