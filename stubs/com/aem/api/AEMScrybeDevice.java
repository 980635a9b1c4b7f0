// Stand-in for the AEM Scrybe SDK's AEMScrybeDevice (the SDK can't be had): the printers are the
// Bluetooth devices paired with the phone (Android's BluetoothAdapter); "connecting" to one gives
// an AEMPrinter that logs what it is sent instead of sending it over the air.
package com.aem.api;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.io.IOException;
import java.util.ArrayList;

public class AEMScrybeDevice {

    private final IAemScrybe listener;
    private AEMPrinter printer;

    public AEMScrybeDevice(IAemScrybe listener) {
        this.listener = listener;
    }

    /** The names of the paired Bluetooth devices. */
    public ArrayList<String> getPairedPrinters() {
        ArrayList<String> names = new ArrayList<String>();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                names.add(device.getName());
            }
        }
        return names;
    }

    /** The stand-in can't discover or bond: it tells whether the printer is paired already. */
    public String pairPrinter(String name) {
        return getPairedPrinters().contains(name) ? "ALREADY PAIRED" : "PRINTER NOT FOUND";
    }

    public void connectToPrinter(String name) throws IOException {
        if (!getPairedPrinters().contains(name)) {
            throw new IOException("Service discovery failed");
        }
        printer = new AEMPrinter(name);
    }

    public CardReader getCardReader(IAemCardScanner scanner) {
        return new CardReader();
    }

    public AEMPrinter getAemPrinter() {
        return printer;
    }

    public void disConnectPrinter() throws IOException {
        if (printer != null) {
            printer.connected = false;
            printer = null;
        }
    }
}
