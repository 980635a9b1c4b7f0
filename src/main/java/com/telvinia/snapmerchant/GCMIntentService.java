/*
 * Handles incoming push messages by posting a system notification whose text is the message's
 * "message" extra. onMessage loads the stored user name, password and store id from the default
 * shared preferences into fields, and generateNotification reads those fields to choose the tap
 * intent. Before posting, generateNotification sends a local broadcast whose action is the package
 * name so that listeners inside the app can react. It holds a wake lock while it builds and posts
 * the notification. The registration callbacks do nothing.
 */
package com.telvinia.snapmerchant;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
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

import com.google.android.gcm.GCMBaseIntentService;
import com.telvinia.snapmerchant.activity.HomeNavigationActivity;
import com.telvinia.snapmerchant.util.MerchantAppUtils;

import java.util.ArrayList;

/**
 * {@link IntentService} responsible for handling GCM messages.
 */
@SuppressLint("NewApi") @TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class GCMIntentService extends GCMBaseIntentService {
	
   private static final String TAG = "GCMIntentService";
	
	static Intent intent;
	@SuppressWarnings("unused")
	String type = "";
	
	/* user credentials ---> */	
	String username;
	String password;
	String storeId;
	/* <--- user credentials */
	
	boolean loginFlag = true;
	SharedPreferences sharedPreferences,preferences;
	ArrayList<String> orderIdList = new ArrayList<String>();
	/**
	 * Static, so it counts across messages for the life of the process and restarts at 0 in a new
	 * process. Each posted notification uses the current value as its id and then increments it,
	 * so a new notification never replaces an earlier one.
	 */
	static int notificationCount;
	
	static boolean isActivityFound = false;
	static boolean isDeregistering = true;

	/**
	 * Passes the GCM sender id to the base service.
	 */
	public GCMIntentService() {
		// The sender id is passed straight to the base service.
		super(CommonUtilities.SENDER_ID);

	}
	
	/**
	 * Method called on device registered
	 **/
	@Override
	protected void onRegistered(Context context, String registrationId) {
	}
	
	/**
	 * Method called on device unregistered.
	 * */
	@Override
	protected void onUnregistered(Context context, String registrationId) {
	}
	
	/**
	 * Method called on message received from server.
	 **/
	@Override
	protected void onMessage(Context context, Intent pushIntent) {
		
		// Any exception is caught and printed, including a NullPointerException when the push
		// intent has no extras, so a malformed message posts nothing.
		try {
			
			sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
			username = sharedPreferences.getString("userName","");
			password = sharedPreferences.getString("password","");
			storeId = sharedPreferences.getString("storeId","");
			
			loginFlag = sharedPreferences.getBoolean("login_flag",true);
			
			// Stored in a field as well as passed on to generateNotification.
			notificationMessage = pushIntent.getExtras().getString("message");
			generateNotification(notificationMessage);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Method called on error
	 **/
	@Override
	public void onError(Context context, String errorId) {
		Log.i("GCMIntentService", "Received error: " + errorId);
	}

	/**
	 * Method called on recoverable error
	 **/
	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		return super.onRecoverableError(context, errorId);
	}

	String notificationMessage ;
	String orderId;
	String orderFrom;
	/**
	 * Issues a notification to inform the user that server has sent a message.
	 */
	@SuppressLint("NewApi") @TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void generateNotification(String message) {

		try {
			Log.d("SNAP","Notification message ---> " + message);
			long whenNot = System.currentTimeMillis();
			@SuppressWarnings("unused")
			long when = System.currentTimeMillis();
			Intent notificationIntent = null;
			// Both branches open Splash. The plain intent is used only when the user name,
			// password and store id are all empty. If any one of them is set, the home screen's
			// static tab state is reset to the first tab, and clear-top and new-task flags are
			// added.
			if (MerchantAppUtils.isEmpty(username) && MerchantAppUtils.isEmpty(password) && MerchantAppUtils.isEmpty(storeId)) {
				notificationIntent = new Intent(this, Splash.class);
			} else {
				HomeNavigationActivity.selectedTabPosition = "0";
				HomeNavigationActivity.currentMenu = 0;
				
				notificationIntent = new Intent(this, Splash.class);
				notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
				notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				
			}
			
			// Both paths set this extra on the tap intent.
			notificationIntent.putExtra("NewOrder", "Success");
			Intent newOrderIntent = new Intent();
		        // Receivers registered with LocalBroadcastManager for the package-name action are
		        // notified before the notification itself is posted.
		        newOrderIntent.setAction(getPackageName());
		        
		        LocalBroadcastManager.getInstance(this).sendBroadcast(newOrderIntent);
			// Held while the notification is built and posted, then released after notify, or when
			// building or posting it fails.
			WakeLocker.acquire(getApplicationContext());
			
			// Uses request code 0 and no flags, so an equal PendingIntent the system already holds
			// is returned as it is.
			PendingIntent intent = PendingIntent.getActivity(this, 0,
					notificationIntent, 0);
			
			Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			NotificationCompat.Builder mBuilder;
			// From Lollipop on, the notification uses a drawable icon, the primary color and
			// public lock-screen visibility. Older versions use the launcher icon.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				mBuilder = (new NotificationCompat.Builder(this))
						.setSmallIcon(R.drawable.push_custom)
						.setContentTitle("SO Merchant")
						.setAutoCancel(true)
						.setColor(getApplicationContext().getResources().getColor(R.color.ColorPrimary))
						.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
						.setSound(soundUri)
						.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
						.setContentIntent(intent)
						.setContentText(message);

			} else {
				mBuilder = (new NotificationCompat.Builder(this))
						.setSmallIcon(R.mipmap.ic_launcher)
						.setContentTitle("SO Merchant")
						.setAutoCancel(true)
						.setSound(soundUri)
						.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
						.setContentIntent(intent)
						.setContentText(message);
			}
			mBuilder.setContentIntent(intent);
			Notification notification = mBuilder.build();
			
			// The defaults are ORed in after build, which adds lights, vibration and the default
			// sound to the notification.
			notification.defaults |= Notification.DEFAULT_LIGHTS;
			notification.defaults |= Notification.DEFAULT_VIBRATE;
			notification.defaults |= Notification.DEFAULT_SOUND;
			
			NotificationManager notificationManager  = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			
			notificationManager.notify(notificationCount++, notification);
			// Released on success here and in the catch on failure, so the lock is not left held.
			WakeLocker.release();
		} catch (Exception e) {
			WakeLocker.release();
			e.printStackTrace();
		}
		

	}
	
	/**
	 * Returns the drawable icon on Lollipop and later, and the launcher icon before that.
	 */
	private int getNotificationIcon() {
	    boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
	    return useWhiteIcon ? R.drawable.big_size_push_ison : R.mipmap.ic_launcher;
	}
}
