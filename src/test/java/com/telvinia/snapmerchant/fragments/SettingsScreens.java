package com.telvinia.snapmerchant.fragments;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.telvinia.snapmerchant.AppTest;
import com.telvinia.snapmerchant.activity.HomeNavigationActivity;


import com.google.gson.JsonObject;

/** The store's settings screens are reached as a merchant does: log in, then the menu. */
public abstract class SettingsScreens extends AppTest {

    /** Logs in as {@code number}, passes the expiry check (test code) and opens menu entry {@code menu}. */
    protected HomeNavigationActivity open(String number, String password, int menu) {
        HomeNavigationActivity home = logIn(number, password);
        HomeNavigationActivity.storeExpired = false;
        shadowOf(home).clickMenuItem(menu);
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    protected HomeNavigationActivity open(int menu) {
        return open("9876543210", "basket@123", menu);
    }

    /** The replacement server's record of store {@code id}. */
    protected JsonObject store(String id) {
        return server.find("stores", "id", id);
    }
}
