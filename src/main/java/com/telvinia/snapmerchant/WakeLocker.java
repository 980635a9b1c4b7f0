/*
 * Keeps at most one partial wake lock for the whole process, so the CPU keeps running with the
 * screen off. acquire releases any lock still held before taking a new one, and release clears the
 * field.
 */
package com.telvinia.snapmerchant;

import android.content.Context;
import android.os.PowerManager;

/**
 * Holds a wake lock while a push notification is built and posted.
 */
public abstract class WakeLocker {
	private static PowerManager.WakeLock wakeLock;

	public static void acquire(Context context) {
		if (wakeLock != null) {
			wakeLock.release();
		}
		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SnapMerchant:WakeLocker");
		wakeLock.acquire();
	}

	public static void release() {
		if (wakeLock != null) {
			wakeLock.release();
		}
		wakeLock = null;
	}
}
