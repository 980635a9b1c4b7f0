// Stand-in for the AEM Scrybe SDK's AEMPrinter (the SDK and its Bluetooth printer can't be had):
// what it is sent goes to the log (tag "AEMPrinter", each entry "<printer name>: <what>"), in
// order: each text as is, a font change as "[font n]", a carriage return as "\n".
package com.aem.api;

import android.util.Log;

import java.io.IOException;

public class AEMPrinter {

    private final String printerName;
    boolean connected = true;

    AEMPrinter(String printerName) {
        this.printerName = printerName;
    }

    public void setFontType(byte font) throws IOException {
        send("[font " + font + "]");
    }

    public void print(String text) throws IOException {
        send(text);
    }

    public void setCarriageReturn() throws IOException {
        send("\n");
    }

    private void send(String what) throws IOException {
        if (!connected) {
            throw new IOException("socket closed");
        }
        Log.i("AEMPrinter", printerName + ": " + what);
    }
}
