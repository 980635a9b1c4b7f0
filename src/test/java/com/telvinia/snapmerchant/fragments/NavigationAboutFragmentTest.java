/*
 * Opens the About screen with open(11) and checks that it lists the store name, the phone number
 * and the release version.
 */
package com.telvinia.snapmerchant.fragments;

import static org.junit.Assert.assertEquals;

import com.telvinia.snapmerchant.R;
import com.telvinia.snapmerchant.activity.HomeNavigationActivity;

import org.junit.Test;

public class NavigationAboutFragmentTest extends SettingsScreens {

    @Test
    public void aboutShowsTheStoreAndTheVersion() {
        HomeNavigationActivity home = open(11);
        // The app name line is removed first, so the expected text does not depend on the app_name
        // string.
        assertEquals("Green Basket Grocers\n9876543210\nRelease Version(3.0.2)\n",
                texts(home.findViewById(R.id.frame_container)).replace(app.getString(R.string.app_name) + "\n", ""));
    }
}
