/*
 * Opening menu item 12 shows NavigationSignOutFragment, which at once finishes the home screen,
 * clears the stored token, store id and password, sets login_flag to false and starts
 * LoginActivity.
 */
package com.telvinia.snapmerchant.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.telvinia.snapmerchant.R;
import com.telvinia.snapmerchant.activity.HomeNavigationActivity;
import com.telvinia.snapmerchant.activity.LoginActivity;

import org.junit.Test;

public class NavigationSignOutFragmentTest extends SettingsScreens {

    @Test
    public void signOutClearsTheLoginAndReturnsToLogin() {
        HomeNavigationActivity home = open(12);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof NavigationSignOutFragment);
        assertTrue(home.isFinishing());
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        // Joining the three values into one string checks with a single assert that every one of
        // them is empty.
        assertEquals("", preferences.getString("token", "") + preferences.getString("storeId", "") + preferences.getString("password", ""));
        // The default here is true, so reading false proves the flag was written, not just
        // missing.
        assertFalse(preferences.getBoolean("login_flag", true));
        follow(LoginActivity.class);
    }
}
