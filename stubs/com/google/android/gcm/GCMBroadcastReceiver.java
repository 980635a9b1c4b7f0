// Stand-in for com.google.android.gcm.GCMBroadcastReceiver (Google's legacy GCM client library,
// not served): the manifest receiver for GCM messages, which hands each one to the app's
// GCMIntentService.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
        context.startService(intent);
    }
}
