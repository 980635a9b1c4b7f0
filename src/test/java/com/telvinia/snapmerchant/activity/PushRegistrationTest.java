/*
 * Checks that a refreshed Firebase push token is saved locally, clears the registered flag and is
 * sent to the server at the next login, after which further logins leave the server's token
 * unchanged. The login helper sets LoginActivity's gcmRegId directly before clicking login, so the
 * test chooses the token that the login carries.
 */
package com.telvinia.snapmerchant.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.google.firebase.iid.FirebaseInstanceId;
import com.telvinia.snapmerchant.AppTest;
import com.telvinia.snapmerchant.R;
import com.telvinia.snapmerchant.fcm.SnapFirebaseInstanceIdService;
import com.telvinia.snapmerchant.util.Const;
import com.telvinia.snapmerchant.util.PreferenceHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PushRegistrationTest extends AppTest {

    /** Logs in, with {@code token} as the push token LoginActivity's FCM call would have got. */
    private void login(String token) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Set before the click so the login request carries this token instead of one fetched from
        // FCM.
        login.gcmRegId = token;
        ((EditText) login.findViewById(R.id.emailEditText)).setText("9876543210");
        ((EditText) login.findViewById(R.id.passwordEditText)).setText("basket@123");
        login.findViewById(R.id.loginButton).performClick();
        follow(HomeNavigationActivity.class);
    }

    @Test
    public void refreshedTokenIsStoredAndRegisteredAtTheNextLogin() {
        // The registered flag starts true so the test can see the refresh clear it.
        new PreferenceHelper(app).setFirebaseRegistered(true);
        // the new token as Google's server leaves it in Firebase's token store before the refresh
        FirebaseInstanceId.getInstance();
        app.getSharedPreferences("com.google.android.gms.appid", 0).edit().putString("|T|" + app.getString(R.string.gcm_defaultSenderId) + "|*",
                "{\"token\":\"fcm-token-1\",\"appVersion\":\"32\",\"timestamp\":" + System.currentTimeMillis() + "}").commit();
        // Starting the instance-id service with the INSTANCE_ID_EVENT intent runs the token
        // refresh, which copies the stored token into Const.PREF_NAME and resets the registered
        // flag.
        Robolectric.buildService(SnapFirebaseInstanceIdService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);
        assertEquals("fcm-token-1", app.getSharedPreferences(Const.PREF_NAME, 0).getString("firebaseToken", null));
        assertFalse(new PreferenceHelper(app).isFirebaseRegistered());

        // The first login after a refresh sends its token, stores it as store 101's pushToken and
        // sets the registered flag again.
        login("fcm-token-1");
        assertTrue(new PreferenceHelper(app).isFirebaseRegistered());
        assertEquals("fcm-token-1", server.find("stores", "id", "101").get("pushToken").getAsString());
        // registered: the next login sends nothing until the next refresh
        login("fcm-token-2");
        assertEquals("fcm-token-1", server.find("stores", "id", "101").get("pushToken").getAsString());
    }
}
