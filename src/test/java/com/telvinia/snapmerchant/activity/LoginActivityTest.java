/*
 * Drives LoginActivity under Robolectric against the test server from AppTest, covering a good
 * login, field validation, the sign-up call flow and a refused password. The login helper builds a
 * fresh activity for each attempt, fills both fields and clicks login, so one test can try several
 * inputs without state carried over. Results are read from the default preferences, the server's
 * sessions, started intents, field errors, dialogs and toasts.
 */
package com.telvinia.snapmerchant.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.telvinia.snapmerchant.AppTest;
import com.telvinia.snapmerchant.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTest {

    /**
     * The activity is returned so callers can read the errors set on its fields; the helper waits
     * for nothing, so callers must await any asynchronous outcome themselves.
     */
    private LoginActivity login(String number, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.emailEditText)).setText(number);
        ((EditText) activity.findViewById(R.id.passwordEditText)).setText(password);
        activity.findViewById(R.id.loginButton).performClick();
        return activity;
    }

    @Test
    public void storedStoreLogsInToTheMainScreen() {
        login("9876543210", "basket@123");
        follow(HomeNavigationActivity.class);
        // A successful login leaves store 101's id, the login flag and a session token in the
        // default preferences, and the token must map back to store 101 on the server.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals("101", preferences.getString("storeId", ""));
        assertTrue(preferences.getBoolean("login_flag", false));
        assertEquals("101", server.sessionStore(preferences.getString("token", "")));
        assertTrue(HomeNavigationActivity.storeExpired);
    }

    @Test
    public void fieldChecksStopTheLogin() {
        // Each case fails a different check: an empty number, an empty password, then a five-digit
        // number that passes the empty check but fails the digit check.
        LoginActivity activity = login("", "basket@123");
        EditText number = activity.findViewById(R.id.emailEditText);
        assertEquals(app.getString(R.string.mobile_number_validation), String.valueOf(number.getError()));
        activity = login("9876543210", "");
        EditText password = activity.findViewById(R.id.passwordEditText);
        assertEquals(app.getString(R.string.enter_password), String.valueOf(password.getError()));
        activity = login("98765", "basket@123");
        number = activity.findViewById(R.id.emailEditText);
        assertEquals(app.getString(R.string.mobile_number_digit), String.valueOf(number.getError()));
        // Idling the main looper first runs any posted work, so the null below shows that none of
        // the three attempts started a screen, not merely that none had started yet.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void signUpLinkCallsCustomerCareOnceThePhonePermissionIsGiven() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.signUpTextView).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please call customer care to sign-up.", String.valueOf(shadowOf(dialog).getMessage()));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Without CALL_PHONE, pressing OK only requests the permission, and Robolectric records
        // that request as a started activity, which the next line consumes.
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(app).getNextStartedActivity().getAction()); // not the call
        // Once the permission is granted, the same dialog flow places the call directly with
        // ACTION_CALL to the number asserted below.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        activity.findViewById(R.id.signUpTextView).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:18005550100", call.getDataString());
    }

    @Test
    public void wrongPasswordIsRefused() {
        login("9876543210", "wrong-password");
        // The refusal arrives asynchronously, so the test waits for a toast; then no screen has
        // started and no token is stored, the preference reading back as its empty default.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.username_password_incorrect), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(app).getString("token", ""));
    }
}
