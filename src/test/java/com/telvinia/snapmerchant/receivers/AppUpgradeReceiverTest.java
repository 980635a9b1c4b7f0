/*
 * Checks what the app's package-replaced receivers do to a saved login at different version codes.
 * upgradeTo writes a full login into the default preferences and sets the version code the package
 * manager reports. It then calls each receiver that the manifest resolves for the intent, directly
 * and in turn. Version 30 must blank the login, and 32 must leave it.
 */
package com.telvinia.snapmerchant.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.telvinia.snapmerchant.AppTest;

import org.junit.Test;

public class AppUpgradeReceiverTest extends AppTest {

    private SharedPreferences upgradeTo(int versionCode) throws Exception {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        preferences.edit().putString("storeId", "101").putString("userName", "9876543210").putString("password", "basket@123")
                .putBoolean("login_flag", true).putString("appKey", "key").commit();
        // The reported version code is changed in place, on the package info Robolectric holds for
        // the app.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = versionCode;
        // as Android delivers it to the receivers the manifest declares for it (Robolectric's own
        // broadcasts leave out receivers whose filter names data)
        Intent intent = new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + app.getPackageName()));
        // Each receiver is made by reflection and run on this thread, so its changes are in place
        // when this returns.
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(app, intent);
        }
        return preferences;
    }

    @Test
    public void upgradeToVersion30ClearsTheLoginAnotherVersionKeepsIt() throws Exception {
        SharedPreferences preferences = upgradeTo(32);
        assertEquals("101", preferences.getString("storeId", null));
        assertTrue(preferences.getBoolean("login_flag", false));

        // upgradeTo writes the full login again first, so this case also starts from a logged-in
        // state.
        upgradeTo(30);
        // Cleared keys hold empty strings rather than being removed; getString with a null default
        // proves it.
        assertEquals("", preferences.getString("storeId", null));
        assertEquals("", preferences.getString("userName", null));
        assertEquals("", preferences.getString("password", null));
        assertEquals("", preferences.getString("appKey", null));
        // Asking with a default of true proves the false was written.
        assertFalse(preferences.getBoolean("login_flag", true));
    }
}
