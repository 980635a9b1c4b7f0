/*
 * Drives the loyalty settings screen, menu entry 4, against the replacement server and checks what
 * the server's store record holds afterwards. Each test logs in through SettingsScreens.open and
 * reads the record back with store(id). Where the server answers later than the tap, the test
 * waits on a toast, a button label or a dialog before checking. One test starts with no loyalty
 * record, one with a stored record, and one recreates the screen between the Save tap and the
 * server's answer.
 */
package com.telvinia.snapmerchant.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.telvinia.snapmerchant.R;
import com.telvinia.snapmerchant.activity.HomeNavigationActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class StoreLoyaltyFragmentTest extends SettingsScreens {

    @Test
    public void storeWithoutLoyaltyCreatesIt() {
        HomeNavigationActivity home = open(4);
        // The default login's store, 101 below, has no loyalty record, so loading ends in a Not
        // Found toast. Waiting for it means the fields are not filled while the load is still
        // running.
        waitFor(() -> "Not Found".equals(ShadowToast.getTextOfLatestToast()));
        Button save = home.findViewById(R.id.saveButton);
        // With no record the button reads Save; the next test expects Update once a record has
        // loaded.
        assertEquals("Save", save.getText().toString());
        ((EditText) home.findViewById(R.id.loyaltyAmount)).setText("200");
        save.performClick();
        // Points are still empty, so the screen refuses to send, and the record is checked to be
        // still without loyalty.
        assertEquals("Please fill details", ShadowToast.getTextOfLatestToast());
        assertNull(store("101").get("loyalty"));

        ((EditText) home.findViewById(R.id.loyaltyPoints)).setText("10");
        ((CheckBox) home.findViewById(R.id.isActiveLoyalty)).setChecked(true);
        save.performClick();
        waitFor(() -> "Success".equals(ShadowToast.getTextOfLatestToast()));
        // The whole record is compared: amount and points come back as the typed strings, and
        // active as a JSON boolean.
        assertEquals("{\"amount\":\"200\",\"points\":\"10\",\"active\":true}", store("101").get("loyalty").toString());
        follow(HomeNavigationActivity.class);
    }

    @Test
    public void storedLoyaltyIsReadAndUpdated() {
        HomeNavigationActivity home = open("9123456780", "fresh@456", 4);
        Button save = home.findViewById(R.id.saveButton);
        // Store 102 starts with amount 100, points 5 and active; the Update label shows the load
        // has finished before the fields are read.
        waitFor(() -> "Update".equals(save.getText().toString()));
        EditText points = home.findViewById(R.id.loyaltyPoints);
        CheckBox active = home.findViewById(R.id.isActiveLoyalty);
        assertEquals("100", ((EditText) home.findViewById(R.id.loyaltyAmount)).getText().toString());
        assertEquals("5", points.getText().toString());
        assertTrue(active.isChecked());

        points.setText("8");
        active.setChecked(false);
        save.performClick();
        waitFor(() -> "Updated".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("8", store("102").getAsJsonObject("loyalty").get("points").getAsString());
        assertFalse(store("102").getAsJsonObject("loyalty").get("active").getAsBoolean());
        follow(HomeNavigationActivity.class);
    }

    /** Taps Save and turns the phone (the screen is made anew) before the server answers; returns the save's dialog. */
    private Dialog saveAndTurn(HomeNavigationActivity home) {
        Dialog saving;
        synchronized (server.data) { // the server answers nothing until the phone has turned
            home.findViewById(R.id.saveButton).performClick();
            // The dialog is taken before recreate, so the caller waits on the one the tapped
            // screen opened.
            saving = ShadowDialog.getLatestDialog();
            home.recreate();
        }
        return saving;
    }

    @Test
    public void saveAnsweredAfterThePhoneTurnedIsKept() {
        HomeNavigationActivity home = open(4);
        waitFor(() -> "Not Found".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) home.findViewById(R.id.loyaltyAmount)).setText("200");
        ((EditText) home.findViewById(R.id.loyaltyPoints)).setText("10");
        Dialog created = saveAndTurn(home);
        waitFor(() -> !created.isShowing());
        assertEquals("10", store("101").getAsJsonObject("loyalty").get("points").getAsString());

        // The second half repeats the turn on the update path, using the store that already has a
        // record.
        HomeNavigationActivity other = open("9123456780", "fresh@456", 4);
        waitFor(() -> "Update".equals(((Button) other.findViewById(R.id.saveButton)).getText().toString()));
        ((EditText) other.findViewById(R.id.loyaltyPoints)).setText("8");
        Dialog updated = saveAndTurn(other);
        waitFor(() -> !updated.isShowing());
        assertEquals("8", store("102").getAsJsonObject("loyalty").get("points").getAsString());
    }
}
