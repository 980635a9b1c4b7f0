package com.melvaren.btp;

import android.util.Log;

/**
 * Debug logger of the Bluetooth printer library; it writes only while debug mode is on.
 */
public class DebugLog {

    private static final String TAG = "CieBluetoothPrinter";
    private static boolean debugMode = false;

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /** Logs the name of the calling method. */
    public static void logTrace() {
        trace("");
    }

    /** Logs the message, prefixed with the calling method. */
    public static void logTrace(String message) {
        trace(message);
    }

    private static void trace(String message) {
        if (debugMode) {
            StackTraceElement caller = new Throwable().getStackTrace()[2];
            Log.d(TAG, caller.getMethodName() + "(" + caller.getLineNumber() + ") " + message);
        }
    }

    public static void logException(String message, Exception e) {
        if (debugMode) {
            Log.e(TAG, message, e);
        }
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(bytesToHex(b));
        }
        return sb.toString();
    }

    public static String bytesToHex(byte b) {
        return String.format("%02X ", b & 0xFF);
    }
}
