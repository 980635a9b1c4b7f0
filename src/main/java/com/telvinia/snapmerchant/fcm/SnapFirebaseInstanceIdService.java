/*
 * On each Firebase token refresh, fetches the current registration token, saves it through
 * PreferenceHelper, and sets the registered flag to false.
 */
package com.telvinia.snapmerchant.fcm;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.telvinia.snapmerchant.util.PreferenceHelper;

public class SnapFirebaseInstanceIdService extends FirebaseInstanceIdService {

    private static final String TAG = "SnapFirebaseService";

    PreferenceHelper preferenceHelper;

    @Override
    public void onTokenRefresh() {
        // Built fresh on every refresh, and storeToken uses it, so it must be assigned before
        // storeToken is called.
        preferenceHelper=new PreferenceHelper(this);

        //Getting registration token
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        storeToken(refreshedToken);
        preferenceHelper.setFirebaseRegistered(false);

        Log.d(TAG, "Refreshed token received");
    }
    private void storeToken(String token) {
        //saving the token through PreferenceHelper
        preferenceHelper.setFirebaseToken(token);
    }

}
