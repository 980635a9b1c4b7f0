/*
 * Turns incoming FCM data messages into a system notification. onMessageReceived parses the
 * payload for a title and message and loads the saved userName, password and storeId from default
 * SharedPreferences into fields; generateNotification then reads those fields. It sends a local
 * broadcast whose action is the package name, and posts a notification that opens Splash with the
 * extra NewOrder=Success. Because the fields are filled in onMessageReceived, it must run before
 * generateNotification. Parsing or posting errors are caught and printed.
 */
package com.telvinia.snapmerchant.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.telvinia.snapmerchant.R;
import com.telvinia.snapmerchant.Splash;
import com.telvinia.snapmerchant.WakeLocker;
import com.telvinia.snapmerchant.activity.HomeNavigationActivity;
import com.telvinia.snapmerchant.util.MerchantAppUtils;

import org.json.JSONObject;

public class SnapFirebaseMessagingService extends FirebaseMessagingService {


    private static final String TAG = "SnapFirebaseMessaging";
    Intent resultIntent = null;
    /**
     * Static, so the notification id keeps growing across messages within one process: 1, 2, 3…
     * Each notification gets its own id, so none replaces another.
     */
    public static int notifiNumbers = 1;
    SharedPreferences sharedPreferences;
    String username, password, storeId;
    boolean loginFlag = true;
    String notificationMessage;
    Context ctx;


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        ctx = this;
        // A message with an empty data map is ignored.
        if (remoteMessage.getData().isEmpty()) {
        } else {
            try {
                // The data map is converted to text and parsed; it must contain a "data" entry
                // holding an object with "title" and "message" strings, otherwise a JSONException
                // is caught and nothing is shown.
                JSONObject json = new JSONObject(remoteMessage.getData().toString()).getJSONObject("data");
                String title = json.getString("title");
                String message = json.getString("message");
                sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
                username = sharedPreferences.getString("userName", "");
                password = sharedPreferences.getString("password", "");
                storeId = sharedPreferences.getString("storeId", "");
                loginFlag = sharedPreferences.getBoolean("login_flag", true);
                generateNotification(title,message );


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param title       notification title.
     * @param messageBody FCM message body received.
     */
    private void generateNotification(String title,String messageBody) {
        try {
            Log.d("SNAP", "Notification message ---> " + messageBody);
            String channelId = getString(R.string.default_notification_channel_id);
            Intent intent;
            // Both branches open Splash. Only when isEmpty is false for at least one of the three
            // saved fields does this reset HomeNavigationActivity's static tab and menu to 0 and
            // add CLEAR_TOP and NEW_TASK.
            if (MerchantAppUtils.isEmpty(username) && MerchantAppUtils.isEmpty(password) && MerchantAppUtils.isEmpty(storeId)) {
                intent = new Intent(this, Splash.class);
            } else {
                HomeNavigationActivity.selectedTabPosition="0";
                HomeNavigationActivity.currentMenu=0;
                intent = new Intent(this, Splash.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            intent.putExtra("NewOrder", "Success");

            Intent newOrderIntent = new Intent();
            // Carries no extras, only the package name as action, and is sent before the
            // notification is built, so listeners registered through LocalBroadcastManager receive
            // it even if posting later fails.
            newOrderIntent.setAction(getPackageName());
            LocalBroadcastManager.getInstance(this).sendBroadcast(newOrderIntent);
            // The wake lock is held while the notification is built and posted, and released after
            // notify, or when building or posting it fails.
            WakeLocker.acquire(getApplicationContext());
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent, 0);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder;
            // From Lollipop on, the custom push icon is tinted with ColorPrimary and marked
            // public; older versions get the launcher icon.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                notificationBuilder = new NotificationCompat.Builder(this, channelId).setSmallIcon(R.drawable.push_custom)
                        .setContentTitle(title)
                        .setAutoCancel(true)
                        .setColor(getApplicationContext().getResources().getColor(R.color.ColorPrimary))
                        .setVisibility(Notification.VISIBILITY_PUBLIC)
                        .setSound(defaultSoundUri)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                        .setContentIntent(pendingIntent)
                        .setContentText(messageBody);
            } else {
                notificationBuilder = new NotificationCompat.Builder(this, channelId).setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(title)
                        .setAutoCancel(true)

                        .setSound(defaultSoundUri)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                        .setContentIntent(pendingIntent)
                        .setContentText(messageBody);
            }
            notificationBuilder.setContentIntent(pendingIntent);

            Notification notification = notificationBuilder.build();
            // Adds the system default lights, vibration and sound to whatever defaults the builder
            // already set.
            notification.defaults |= Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND;

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel is created on every message before notify; a repeated call with the same
            // id leaves the importance the system already stored unchanged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_MAX;
                NotificationChannel notificationChannel = new NotificationChannel(channelId, "SNAPORDER", importance);
                notificationManager.createNotificationChannel(notificationChannel);
            }

            notificationManager.notify(notifiNumbers++, notification);

            WakeLocker.release();
        } catch (Exception e) {
            WakeLocker.release();
            e.printStackTrace();
        }

    }
}
