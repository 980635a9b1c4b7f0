/*
 * Tests the screen that saves the Razorpay key pair for store "101". Empty fields get errors and
 * nothing reaches the server. Filled fields are trimmed, sent to the server under "razorpay", and
 * kept in the preferences, and the screen fills them in again when reopened. The second test lets
 * the server's answer arrive only after the activity has been recreated and checks that the keys
 * are still kept.
 */
package com.telvinia.snapmerchant.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.telvinia.snapmerchant.R;
import com.telvinia.snapmerchant.activity.HomeNavigationActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class EazyRazorPaySettingTest extends SettingsScreens {

    @Test
    public void keysAreSavedToTheServerAndKeptOnThePhone() {
        HomeNavigationActivity home = open(9);
        EditText apiKey = home.findViewById(R.id.eazyApiKey);
        EditText secretKey = home.findViewById(R.id.eazySecretKey);
        home.findViewById(R.id.saveButton).performClick();
        assertEquals("Enter App Key", String.valueOf(apiKey.getError()));
        assertEquals("Enter Secret Key", String.valueOf(secretKey.getError()));
        // Queued work is run first so the null check proves no save was sent, not that one was
        // pending.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(store("101").get("razorpay"));

        apiKey.setText("rzp_live_GB101");
        // The spaces around the secret are dropped before saving: " s3cr3tGB " is stored as
        // "s3cr3tGB" on the server and on the phone.
        secretKey.setText(" s3cr3tGB ");
        home.findViewById(R.id.saveButton).performClick();
        waitFor(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("{\"apiKey\":\"rzp_live_GB101\",\"secretKey\":\"s3cr3tGB\"}", store("101").get("razorpay").toString());
        assertEquals("s3cr3tGB", PreferenceManager.getDefaultSharedPreferences(app).getString("eazySecretKey", ""));

        // the screen opens again with the kept keys
        shadowOf(home).clickMenuItem(9);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("rzp_live_GB101", ((EditText) home.findViewById(R.id.eazyApiKey)).getText().toString());
    }

    @Test
    public void keysAnsweredAfterThePhoneTurnedAreKeptOnThePhone() {
        HomeNavigationActivity home = open(9);
        ((EditText) home.findViewById(R.id.eazyApiKey)).setText("rzp_live_GB101");
        ((EditText) home.findViewById(R.id.eazySecretKey)).setText("s3cr3tGB");
        // The click and the recreate both happen while the lock is held, so the reply can come
        // back only to the recreated activity.
        synchronized (server.data) { // the server answers nothing until the phone has turned
            home.findViewById(R.id.saveButton).performClick();
            home.recreate();
        }
        waitFor(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()));
        // The API key reaching the preferences shows the late reply was still handled.
        assertEquals("rzp_live_GB101", PreferenceManager.getDefaultSharedPreferences(app).getString("eazyApiKey", ""));
    }
}
