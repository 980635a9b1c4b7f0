/*
 * Tests the payment login settings at home(8). A save without an app key only sets an error on
 * that field and stores nothing. With a key and a merchant name filled in, both values are saved
 * to the default preferences, and a merchant id is saved too.
 */
package com.telvinia.snapmerchant.fragments;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.telvinia.snapmerchant.MerchantTest;
import com.telvinia.snapmerchant.R;
import com.telvinia.snapmerchant.activity.HomeNavigationActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SettingFragmentTest extends MerchantTest {

    @Test
    public void paymentLoginIsSavedOnlyWithAnAppKey() {
        HomeNavigationActivity home = home(8);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        EditText appKey = home.findViewById(R.id.settingAppKey);
        home.findViewById(R.id.saveButton).performClick();
        assertEquals("Enter AppKey", String.valueOf(appKey.getError()));
        // Nothing was written yet, so the default empty string comes back.
        assertEquals("", preferences.getString("appKey", ""));

        ((EditText) home.findViewById(R.id.settingMerchantName)).setText("Green Basket");
        appKey.setText("a1b2-c3d4");
        home.findViewById(R.id.saveButton).performClick();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals("a1b2-c3d4", preferences.getString("appKey", ""));
        assertEquals("Green Basket", preferences.getString("merchantName", ""));
        // The test never types a merchant id, yet "test" is stored under merchantId.
        assertEquals("test", preferences.getString("merchantId", ""));
    }
}
