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

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;
import com.telvinia.snapmerchant.AppTest;
import com.telvinia.snapmerchant.Splash;
import com.telvinia.snapmerchant.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.ArrayList;
import java.util.List;

public class SnapFirebaseMessagingServiceTest extends AppTest {

    @Test
    public void dataMessageShowsNotificationThatOpensSplash() throws Exception {
        List<Intent> broadcasts = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter(app.getPackageName()));
        Bundle data = new Bundle();
        data.putString("data", "{\"title\":\"New order\",\"message\":\"Order 5001: 2 items\"}");
        Robolectric.buildService(SnapFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));

        List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        assertEquals("SNAPORDER", notification.getChannelId());
        assertEquals("New order", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Order 5001: 2 items", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        waitFor(() -> broadcasts.size() == 1);

        notification.contentIntent.send();
        Splash splash = follow(Splash.class);
        assertEquals("Success", splash.getIntent().getStringExtra("NewOrder"));
        follow(LoginActivity.class);
    }
}
