/*
 * Drives a USB receipt printer by turning text, images and font settings into byte commands sent
 * through a UsbPrinterModule to the held UsbDevice. The constructor takes the module and device,
 * reInitUsb swaps them when the device changes, and close releases the module and forgets the
 * device. Each print or format call writes straight to usbCtrl, so commands reach the module in
 * call order. Most methods catch exceptions and report failure as a false return.
 */
package com.telvinia.snapmerchant.printer;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;

public class HoinPrinterPlugin {


    private static final int LINE_SPACE = 3;
    private static final String TAG = "[HoinPrinterPlugin]";
    private static final int TEXT_SIZE = 20;
    private static final int MAX_IMAGE_WIDTH_3_INCH = 576;
    private static final int MAX_IMAGE_WIDTH_2_INCH = 384;
    private static final int MAX_LENGTH_2_INCH = 32;
    private static final int MAX_LENGTH_3_INCH = 48;

    private UsbDevice device = null;
    UsbPrinterModule usbCtrl = null;
    private Context mContext;

    private Activity activity;

    private int fontStyle = 0;
    /**
     * Starts at the 2-inch limit, but the constructor always replaces it with 48 and no other code
     * here writes it, so getMaxLength returns 48.
     */
    private int maxLength = MAX_LENGTH_2_INCH;
    private String charsetType = "";

    public HoinPrinterPlugin(Activity activity, UsbPrinterModule usbCtrl, UsbDevice device) {
        maxLength = MAX_LENGTH_3_INCH;
        this.activity = activity;
        this.usbCtrl = usbCtrl;
        this.device = device;
    }

    /**
     * Reports only whether a device reference is held, which the constructor or reInitUsb sets and
     * close clears; it does not query the USB link.
     */
    public boolean isPrinterConnected() {
        return device != null;
    }

    /**
     * Closes the old module only when a device was held, then stores the new device. A fresh
     * UsbPrinterModule sharing mHandler is built only for a non-null device.
     */
    public void reInitUsb(UsbDevice device) {
        if (isPrinterConnected()) {
            usbCtrl.close();
        }
        this.device = device;
        if (device != null) {
            usbCtrl = new UsbPrinterModule(this.activity, mHandler);
        }
    }


    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object, so
     * construction needs a thread with a Looper, such as the main thread. As a field initializer,
     * it is set before reInitUsb can pass it on.
     */
    private final Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:

                    break;
                case 0:
                    break;
            }
        }
    };

    /**
     * Sends the bitmap as one raster command per row and returns false on any exception, including
     * a null bitmap or module; it does not check isPrinterConnected first.
     */
    public boolean printImage(Bitmap bitmap) {

        try {

            // Eight header bytes plus one byte per 8 pixels of width: a 384-pixel image gives 48
            // data bytes and a 56-byte buffer.
            byte[] sendDatabuf = new byte[bitmap.getWidth() / 8 + 8];
            PrintPic mPrintPic = new PrintPic();
            mPrintPic.initCanvas(bitmap.getWidth());
            mPrintPic.initPaint();
            mPrintPic.drawImage(0, 0, bitmap);
            byte[] raster = mPrintPic.printDraw();
            int p = 0;
            for (int k = 0; k < mPrintPic.getLength(); k++) {
                sendDatabuf[0] = 0x1D;
                sendDatabuf[1] = 118;
                sendDatabuf[2] = 0x30;
                sendDatabuf[3] = 0x00;
                // Bytes per row, cast to a byte so only the low 8 bits remain; with the next byte
                // fixed at 0, rows of up to 255 bytes (2040 pixels) are described.
                sendDatabuf[4] = (byte) (mPrintPic.getWidth() / 8);
                sendDatabuf[5] = 0x00;
                // A height of one row, so each command carries a single raster line, and p moves
                // forward through the raster array by width/8 bytes per pass.
                sendDatabuf[6] = (byte) (1);
                sendDatabuf[7] = 0x00;
                for (int t = 0, j = 8; t < mPrintPic.getWidth() / 8; t++, j++) {
                    sendDatabuf[j] = raster[p];
                    p = p + 1;
                }
                usbCtrl.sendByte(sendDatabuf, device);
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    public boolean printText(String str) {

        if (!isPrinterConnected()) {
            return false;
        }
        try {

            usbCtrl.sendMsg(str, "" + charsetType, device);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean printBarcode(String str) {
        return false;
    }

    public boolean isBufferAvailable() {
        return true;
    }

    public boolean resetFontEveryLine() {
        return false;
    }

    public void reInitBtSocket(BluetoothSocket btSoc) {
    }


    public enum FONT_TYPE {
        FONT_NORMAL,
        FONT_CALIBRI,
        FONT_TAHOMA,
        FONT_VERDANA,
        FONT_FIXED,
        FONT_COURIER,
    }

    public enum FONT_STYLE {
        FONT_REGULAR,
        FONT_BOLD,
        FONT_UNDERLINE,
        FONT_ITALICS,
    }

    public enum FONT_SIZE {
        FONT_RESET("Reset"),
        FONT_NORMAL("Normal"),
        FONT_MEDIUM("Medium"),
        FONT_LARGE("Large");

        private String fontSize;
        FONT_SIZE(String fontSize) {
            this.fontSize = fontSize;
        }

        public static FONT_SIZE getFontSizeEnum(String val){
            for(FONT_SIZE fs : FONT_SIZE.values()){
                // Exact, case-sensitive match on the label: "Large" gives FONT_LARGE, while
                // "large" or null gives null.
                if(fs.fontSize.equals(val)){
                    return fs;
                }
            }
            return null;
        }
    }

    private void setFontType(FONT_TYPE font_type) throws IOException {
        byte[] cc1 = new byte[]{0x1B, 0x31}; // Font B
        // A null font_type keeps the Font B default above, and every type except FONT_FIXED also
        // selects Font B.
        if (font_type != null) {
            switch (font_type) {
                case FONT_FIXED:
                    cc1 = new byte[]{0x1B, 0x30}; // Font A
                    break;
                default:
                    cc1 = new byte[]{0x1B, 0x31}; // Font B
                    break;
            }
        }
        try {
            usbCtrl.sendByte(cc1, device);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both sizes are masked to the range 0 to 3 and packed into one byte, with width in the high
     * nibble: setCharacterSize(5, 2) masks to 1 and 2 and sends size 0x12, which is 18.
     */
    public boolean setCharacterSize(int wsize, int hsize) {
        wsize = wsize & 0x03; //width
        hsize = hsize & 0x03; //height
        int size = ((wsize << 4) | hsize); //16*width+height
        byte[] c = new byte[]{0x1D, 0x21, (byte) size};
        try {
            usbCtrl.sendByte(c, device);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void setFontSize(FONT_SIZE font_size) throws IOException {

        if (font_size != null) {
            // FONT_RESET, FONT_NORMAL and FONT_MEDIUM all send size 0, FONT_LARGE sends 1, which
            // raises only the height, and a null size sends nothing.
            switch (font_size) {

                case FONT_MEDIUM:
                    setCharacterSize(0, 0);
                    break;
                case FONT_LARGE:// double height
                    setCharacterSize(0, 1);
                    break;
                default: {
                    setCharacterSize(0, 0);
                    break;
                }
            }
        }
    }

    private void setFontStyle(FONT_STYLE font_style) throws IOException {

        if (font_style != null) {
            switch (font_style) {
                case FONT_REGULAR:
                    setPrintBold(false);
                    break;
                case FONT_BOLD:
                    setPrintBold(true);
                    break;
                case FONT_ITALICS:
                    break;
                case FONT_UNDERLINE:
                    break;
            }
        }
    }

    public boolean setPrintBold(boolean isbold) {

        try {
            byte[] cc1 = new byte[]{};
            usbCtrl.sendByte(cc1, device);
            return true;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean setPrintCenterAlign() {

        try {
            usbCtrl.sendByte(new byte[]{}, device);
            return true;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean setPrintLeftAlign() {

        try {
            usbCtrl.sendByte(new byte[]{}, device);
            return true;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sends settings in a fixed order: the optional size reset first, then type, size and each
     * style in array order, so the reset always comes before the requested size. Null arguments
     * are skipped, and the result is false only on an IOException.
     */
    public boolean setFont(FONT_TYPE font_type, FONT_SIZE font_size, FONT_STYLE[] font_style, boolean fontEveryLine) {

        try {
            if (fontEveryLine) {
                setFontSize(FONT_SIZE.FONT_RESET);
            }
            if (font_type != null) {
                setFontType(font_type);
            }
            if (font_size != null) {
                setFontSize(font_size);
            }
            if (font_style != null) {
                for (FONT_STYLE style : font_style) {
                    setFontStyle(style);
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;

    }

    public boolean sendLineFeed(int lines) {

        byte[] cc1 = new byte[]{};

        usbCtrl.sendByte(cc1, device);
        return true;
    }


    public boolean sendCarriageReturn() {

        try {
            usbCtrl.sendByte(new byte[]{}, device);
            return true;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public boolean sendCut() {

        byte[] cc = new byte[]{};
        usbCtrl.sendByte(cc, device);
        return true;
    }

    /**
     * Needs a non-null module; afterwards isPrinterConnected returns false until reInitUsb
     * supplies a new device.
     */
    public void close() {
        usbCtrl.close();
        device = null;
    }

    public boolean checkPluginSupport(BluetoothDevice btDevice) {
        return false;
    }
}
