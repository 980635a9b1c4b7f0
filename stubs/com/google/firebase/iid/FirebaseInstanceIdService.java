// Stand-in for com.google.firebase.iid.FirebaseInstanceIdService (Firebase Instance ID), which no
// served firebase-iid still has: the service Firebase called when the app's push token changed.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
