/*
 * Tests the change-password screen that open(10) brings up, entering values through change() and
 * reading field errors through error(). A right old password brings a "Confirm" dialog, writes the
 * new password both to the server's store "101" and to the default preferences, and the store can
 * then log in with it. A wrong old password gives only a failure toast, and the field rules are
 * checked one by one, with the stored password left as it was.
 */
package com.telvinia.snapmerchant.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.telvinia.snapmerchant.R;
import com.telvinia.snapmerchant.activity.HomeNavigationActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ChangePasswordFragmentTest extends SettingsScreens {

    private HomeNavigationActivity home;

    /**
     * All three fields are set before the click, so each call fully replaces the previous
     * attempt's input and validation sees the new values together.
     */
    private void change(String oldPassword, String newPassword, String confirm) {
        ((EditText) home.findViewById(R.id.oldPasswordEditText)).setText(oldPassword);
        ((EditText) home.findViewById(R.id.newPasswordEditText)).setText(newPassword);
        ((EditText) home.findViewById(R.id.confirmPasswordEditText)).setText(confirm);
        home.findViewById(R.id.changePasswordButton).performClick();
    }

    /**
     * String.valueOf turns a missing error into the text "null", so a field with no error fails
     * the comparison instead of throwing.
     */
    private String error(int field) {
        return String.valueOf(((EditText) home.findViewById(field)).getError());
    }

    @Test
    public void rightOldPasswordChangesIt() {
        home = open(10);
        change("basket@123", "basket@789", "basket@789");
        // The null check comes first because shadowOf on a null dialog cannot be read; waiting for
        // the "Confirm" title skips any other dialog shown on the way.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Confirm".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.password_change_success), shadowOf(alert).getMessage().toString());
        // Both the server record and the local preference must hold the new password, since the
        // later login reads the server one.
        assertEquals("basket@789", store("101").get("password").getAsString());
        assertEquals("basket@789", PreferenceManager.getDefaultSharedPreferences(app).getString("password", ""));
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Tapping the positive button must start HomeNavigationActivity again; follow checks that
        // start.
        follow(HomeNavigationActivity.class);

        // the store now logs in with the new password
        open("9876543210", "basket@789", 11);
        // Store id "101" in the preferences after this second login shows the new password was
        // accepted.
        assertEquals("101", PreferenceManager.getDefaultSharedPreferences(app).getString("storeId", ""));
    }

    @Test
    public void wrongOldPasswordIsRefused() {
        home = open(10);
        change("basket@000", "basket@789", "basket@789");
        // A refused old password is reported as a toast, not as a dialog or field error.
        waitFor(() -> app.getString(R.string.password_change_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("basket@123", store("101").get("password").getAsString());
    }

    @Test
    public void passwordRules() {
        home = open(10);
        change("", "basket@789", "basket@789");
        assertEquals(app.getString(R.string.old_password_error), error(R.id.oldPasswordEditText));
        // An empty old password and the non-empty "basket" trip different errors on the same
        // field.
        change("basket", "basket@789", "basket@789");
        assertEquals(app.getString(R.string.change_pass_error), error(R.id.oldPasswordEditText));
        change("basket@123", "", "");
        assertEquals(app.getString(R.string.enter_new_password), error(R.id.newPasswordEditText));
        change("basket@123", "short", "short");
        assertEquals(app.getString(R.string.change_new_pass_error), error(R.id.newPasswordEditText));
        change("basket@123", "basket@789", "");
        assertEquals(app.getString(R.string.enter_confirm_password), error(R.id.confirmPasswordEditText));
        change("basket@123", "basket@789", "basket@788");
        // A confirm value that differs from the new one is reported by toast rather than on a
        // field.
        assertEquals(app.getString(R.string.new_old_pass_missmatched), ShadowToast.getTextOfLatestToast());
        change("basket@123", "basket@123", "basket@123");
        // A new password equal to the old one is refused even though both rules for new and
        // confirm pass.
        assertEquals(app.getString(R.string.pass_new_same_error), ShadowToast.getTextOfLatestToast());
        // Idling runs any queued work, so the check below cannot pass just because a request had
        // not run yet.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("basket@123", store("101").get("password").getAsString());
    }
}
