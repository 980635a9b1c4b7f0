/*
 * Responds to the system broadcast sent when an installed app is replaced. When the replaced app
 * is this one and its version code matches the one checked below, it overwrites the saved account
 * entries in the default shared preferences. A different action, a missing data URI or another
 * package's name ends the call early.
 */
package com.telvinia.snapmerchant.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

public class AppUpgradeReceiver extends BroadcastReceiver {

    private static final String TAG = "[AppUpgradeReceiver]";
    /**
     * Assigned only inside onReceive, just before the preferences are reset.
     */
    SharedPreferences sharedPreferences;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null)
            return;

        if (intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
            Log.i(TAG, "On App Upgrade is Called");
            Uri data = intent.getData();
            if (data == null)
                return;
            // For a package URI such as package:com.example, the scheme-specific part is the bare
            // name com.example, which is then compared with this app's own name.
            final String packageName = data.getEncodedSchemeSpecificPart();
            // The broadcast comes for every app that is replaced; only this app's own counts.
            if (!context.getPackageName().equals(packageName))
                return;
            PackageManager manager = context.getPackageManager();
            PackageInfo info;
            try {
                // The installed package is read after replacement, so its version code is the new
                // version's; a NameNotFoundException is caught below and only printed.
                info = manager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
                int versionCode = info.versionCode;
                // Upgrading to version 30 clears the stored login data
                if(versionCode==30)
                {
                    Log.d(TAG,"Upgrade called");
                    sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("storeId", "");
                    editor.putString("userName", "");
                    editor.putString("password", "");
                    editor.putBoolean("login_flag", false);
                    editor.putString("appKey", "");
                    editor.putString("merchantId", "");
                    editor.putString("merchantName", "");
                    // apply updates the values in memory at once and writes them to disk in the
                    // background, so onReceive returns without waiting for the write.
                    editor.apply();
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
