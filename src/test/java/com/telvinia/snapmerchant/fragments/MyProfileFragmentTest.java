/*
 * Tests the store profile screen that open(5) shows, waiting until the stored profile of store
 * "101" has loaded. It checks the loaded fields, days and hours. It then saves edits and reads
 * them back from the server. It also checks that field errors and missing working days stop the
 * save, and it drives the time pickers through pick() to test the rules on start and end hours.
 */
package com.telvinia.snapmerchant.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.JsonObject;
import com.telvinia.snapmerchant.R;
import com.telvinia.snapmerchant.activity.HomeNavigationActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MyProfileFragmentTest extends SettingsScreens {

    private HomeNavigationActivity home;

    /**
     * The profile comes from the server later, so the store name showing up marks the moment all
     * fields are filled; home is kept for text().
     */
    private HomeNavigationActivity openProfile() {
        home = open(5);
        waitFor(() -> "Green Basket Grocers".equals(text(R.id.storeName)));
        return home;
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /** Taps a time field and, when its picker opens, sets {@code hour}:{@code minute} there. */
    private void pick(int field, int hour, int minute) {
        home.findViewById(field).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the picker's callback update the time field before the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void profileLoadsAndSaves() {
        openProfile();
        assertEquals("12 MG Road", text(R.id.storeAddress));
        assertEquals("Bengaluru|Karnataka|560001|200", text(R.id.storeCity) + "|" + text(R.id.storeState) + "|" + text(R.id.storePostalCode) + "|" + text(R.id.storeMinOrder));
        // The store name is shown but cannot be edited.
        assertFalse(home.findViewById(R.id.storeName).isEnabled());
        assertFalse(((ToggleButton) home.findViewById(R.id.day_sunday)).isChecked());
        assertTrue(((ToggleButton) home.findViewById(R.id.day_saturday)).isChecked());
        assertEquals("09:00 AM-09:00 PM", text(R.id.deliveryStartTime) + "-" + text(R.id.deliveryEndTime));

        // no last location here: the place stays as stored
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        home.findViewById(R.id.getLocation).performClick();
        ((EditText) home.findViewById(R.id.storeAddress)).setText("14 MG Road");
        ((EditText) home.findViewById(R.id.storeMinOrder)).setText("250");
        ((ToggleButton) home.findViewById(R.id.day_sunday)).setChecked(true);
        ((ToggleButton) home.findViewById(R.id.day_monday)).setChecked(false);
        home.findViewById(R.id.sbtButton).performClick();
        waitFor(() -> "Updated successfully".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject store = store("101");
        // Day numbers start at Sunday as 0: the loaded Monday-to-Saturday set, with Sunday checked
        // and Monday unchecked, is saved as "0,2,3,4,5,6". Hours and coordinates stay as loaded.
        assertEquals("14 MG Road|250|0,2,3,4,5,6|09:00 AM-09:00 PM|12.9716,77.5946", store.get("address1").getAsString() + "|"
                + store.get("min_OrderValue").getAsString() + "|" + store.get("workingDays").getAsString() + "|"
                + store.get("workTimings").getAsString() + "|" + store.get("lat").getAsString() + "," + store.get("lang").getAsString());
        // A successful save sends the user back to a fresh HomeNavigationActivity.
        follow(HomeNavigationActivity.class);
    }

    @Test
    public void fieldChecksStopTheSave() {
        openProfile();
        ((EditText) home.findViewById(R.id.storeAddress)).setText("");
        ((EditText) home.findViewById(R.id.storeCity)).setText("Bengaluru#1");
        // Sunday was loaded unchecked, so after this loop no working day is selected.
        for (int day : new int[]{R.id.day_monday, R.id.day_tuesday, R.id.day_wednesday, R.id.day_thrusday, R.id.day_friday, R.id.day_saturday}) {
            ((ToggleButton) home.findViewById(day)).setChecked(false);
        }
        // One tap reports all three problems at once: two field errors and the working-days toast.
        home.findViewById(R.id.sbtButton).performClick();
        assertEquals("Enter store address", String.valueOf(((EditText) home.findViewById(R.id.storeAddress)).getError()));
        assertEquals("Special characters not allowed", String.valueOf(((EditText) home.findViewById(R.id.storeCity)).getError()));
        assertTrue(ShadowToast.showedToast("Please select working days"));
        shadowOf(Looper.getMainLooper()).idle();
        // The stored address is unchanged, so no request was sent.
        assertEquals("12 MG Road", store("101").get("address1").getAsString());
    }

    @Test
    public void workingHoursRules() {
        openProfile();
        pick(R.id.deliveryStartTime, 10, 0);
        assertEquals("10:00 AM", text(R.id.deliveryStartTime));
        // an odd end hour with an even start hour is refused
        pick(R.id.deliveryEndTime, 15, 0);
        assertEquals("StartTime & EndTime should be either even or odd times", ShadowToast.getTextOfLatestToast());
        // The rule is checked only when a time is picked: start 10 (even) against end 15 (odd) is
        // refused and the end stays 09:00 PM, although that leaves start 10 with end 21.
        assertEquals("09:00 PM", text(R.id.deliveryEndTime));
        // less than two hours apart: no save
        pick(R.id.deliveryEndTime, 10, 30);
        assertEquals("10:30 AM", text(R.id.deliveryEndTime));
        home.findViewById(R.id.sbtButton).performClick();
        assertTrue(ShadowToast.showedToast("There should atleast two hours difference between startTime & endTIme"));
        assertTrue(ShadowToast.showedToast("Error while calculating delivery slots"));
        // Clear empties both; the end then needs a start first
        home.findViewById(R.id.deliveryStartTime).performClick();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Empty time fields show their placeholders "StartTime" and "EndTime".
        assertEquals("StartTime-EndTime", text(R.id.deliveryStartTime) + "-" + text(R.id.deliveryEndTime));
        home.findViewById(R.id.deliveryEndTime).performClick();
        assertEquals("Select start time first", ShadowToast.getTextOfLatestToast());
        // With both times empty, saving reports each missing time in its own toast.
        home.findViewById(R.id.sbtButton).performClick();
        assertTrue(ShadowToast.showedToast("Please select working start time"));
        assertTrue(ShadowToast.showedToast("Please select working end time"));
    }
}
