/*
 * Supplies a shared log tag and a debug flag; both static methods have empty bodies, so calling
 * them does nothing.
 */
package com.telvinia.snapmerchant.util;

public class AppLog {
	public static final boolean isDebug = true;
	public static final String TAG = "Snaporder_Merchant";

	// Logging is disabled; messages are discarded.
	public static final void Log(String pTag, String pMessage) {
	}
	
	public static final void handleException(String pTag, Exception e){
	}
}
