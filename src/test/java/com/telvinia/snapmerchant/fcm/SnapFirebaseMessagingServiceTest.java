/*
 * Tests how the messaging service turns a data message into a notification and a local broadcast,
 * and where tapping that notification leads. deliver puts a JSON payload under the key "data" in a
 * RemoteMessage and passes it to a freshly created service, so each call runs on a new instance.
 * Without a stored login the notification leads through the splash screen to login. With one it
 * leads to the main screen, after resetting that screen's static menu and tab to the new orders.
 */
package com.telvinia.snapmerchant.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;
import com.telvinia.snapmerchant.AppTest;
import com.telvinia.snapmerchant.Splash;
import com.telvinia.snapmerchant.activity.HomeNavigationActivity;
import com.telvinia.snapmerchant.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.ArrayList;
import java.util.List;

public class SnapFirebaseMessagingServiceTest extends AppTest {

    private void deliver(String payload) {
        Bundle data = new Bundle();
        data.putString("data", payload);
        Robolectric.buildService(SnapFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
    }

    @Test
    public void dataMessageShowsNotificationThatOpensSplash() throws Exception {
        List<Intent> broadcasts = new ArrayList<>();
        // The receiver listens for the package name as its action, which is the broadcast the
        // service sends.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter(app.getPackageName()));
        deliver("{\"title\":\"New order\",\"message\":\"Order 5001: 2 items\"}");

        List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        assertEquals("SNAPORDER", notification.getChannelId());
        assertEquals("New order", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Order 5001: 2 items", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The service's latest wake lock must already be released once the message is handled.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // The local broadcast arrives asynchronously, so the test waits for it.
        waitFor(() -> broadcasts.size() == 1);

        notification.contentIntent.send();
        Splash splash = follow(Splash.class);
        // The splash screen gets NewOrder set to Success and, with no stored login, moves on to
        // login.
        assertEquals("Success", splash.getIntent().getStringExtra("NewOrder"));
        follow(LoginActivity.class);
    }

    @Test
    public void withStoredLoginItOpensTheMainScreenAtTheNewOrders() throws Exception {
        // A stored login flag, credentials and store id make the app treat the user as logged in.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("login_flag", true)
                .putString("userName", "9876543210").putString("password", "basket@123").putString("storeId", "101").apply();
        // A payload without a title must show no notification.
        deliver("{\"message\":\"no title\"}");
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        assertEquals(0, shadowOf(manager).size());

        // Other values are set first so that the reset to the new orders can be seen.
        HomeNavigationActivity.currentMenu = 5;
        HomeNavigationActivity.selectedTabPosition = "2";
        deliver("{\"title\":\"New order\",\"message\":\"Order 5001: 2 items\"}");
        assertEquals(0, HomeNavigationActivity.currentMenu);
        assertEquals("0", HomeNavigationActivity.selectedTabPosition);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        // The notification's intent starts a new task and clears any screens above the target.
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        notification.contentIntent.send();
        follow(Splash.class);
        follow(HomeNavigationActivity.class);
    }
}
