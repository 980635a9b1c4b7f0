/*
 * Checks the push path from broadcast to notification. A C2DM receive message is handed to each
 * receiver the manifest declares for it. The service that receiver starts is then run, and the
 * notification it posts must carry the message and open the splash screen marked as a new order.
 */
package com.telvinia.snapmerchant;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.robolectric.Robolectric;


public class GCMIntentServiceTest extends AppTest {

    @Test
    public void messageShowsNotificationThatOpensSplash() throws Exception {
        // as Android delivers it to the receivers the manifest declares for it (Robolectric's own
        // broadcasts ignore the filters' categories)
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("message", "Order 5002 is waiting");
        // Each matching receiver is built by reflection and called directly. If none matches, no
        // service is started and the step below finds nothing.
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(message, 0)) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(app, message);
        }
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), intent.getComponent().getClassName());
        // Robolectric does not run a started service on its own, so the service is built with the
        // captured intent and startCommand hands it the message.
        Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);

        NotificationManager manager = app.getSystemService(NotificationManager.class);
        waitFor(() -> shadowOf(manager).size() == 1);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("SO Merchant", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Order 5002 is waiting", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Splash.class.getName(), open.getComponent().getClassName());
        assertEquals("Success", open.getStringExtra("NewOrder"));
    }
}
