/*
 * Drives the splash screen through its start-up branches against the replacement server. With no
 * stored login it opens login. A stored login is checked again and its token is replaced, and a
 * refused one falls back to login. When the server offers a newer app version, the splash goes to
 * the download screen, which either opens the saved file for install or reports that the file is
 * missing.
 */
package com.telvinia.snapmerchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.google.gson.JsonObject;
import com.telvinia.snapmerchant.activity.AppDownload;
import com.telvinia.snapmerchant.activity.HomeNavigationActivity;
import com.telvinia.snapmerchant.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class SplashTest extends AppTest {

    @Test
    public void withoutStoredLoginOpensLogin() {
        Robolectric.buildActivity(Splash.class).setup();
        follow(LoginActivity.class);
    }

    @Test
    public void storedLoginIsCheckedAgainstTheServer() {
        // Store 102's saved credentials come with a stale token. The splash logs in again, so the
        // token saved afterwards belongs to store 102 on the server, and the expired flag that the
        // test cleared is set again.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("login_flag", true)
                .putString("userName", "9123456780").putString("password", "fresh@456").putString("token", "old").apply();
        HomeNavigationActivity.storeExpired = false;
        Robolectric.buildActivity(Splash.class).setup();
        follow(HomeNavigationActivity.class);
        assertTrue(HomeNavigationActivity.storeExpired);
        assertEquals("102", server.sessionStore(PreferenceManager.getDefaultSharedPreferences(app).getString("token", "")));
    }

    @Test
    public void refusedStoredLoginOpensLogin() {
        // The saved password no longer matches, so the server refuses the login and the splash
        // opens the login screen.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("login_flag", true)
                .putString("userName", "9123456780").putString("password", "changed").apply();
        Robolectric.buildActivity(Splash.class).setup();
        follow(LoginActivity.class);
    }

    @Test
    public void newerVersionIsDownloadedAndInstalled() throws Exception {
        // Offering 3.0.3 sends the splash to the download screen. The install is an ACTION_VIEW on
        // the saved file, whose content begins with the app's name and that version.
        server.data.getAsJsonObject("apps").getAsJsonObject("SnapMerchant").addProperty("version", "3.0.3");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.buildActivity(Splash.class).setup();
        follow(AppDownload.class);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        File apk = new File(install.getData().getPath());
        assertTrue(Files.readString(apk.toPath()).startsWith("SnapMerchant 3.0.3"));
    }

    @Test
    public void failedDownloadIsToldAndNothingIsInstalled() {
        JsonObject offered = server.data.getAsJsonObject("apps").getAsJsonObject("SnapMerchant");
        offered.addProperty("version", "3.0.3");
        offered.addProperty("file", "SnapMerchant-3.0.3.apk"); // not on the server
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.buildActivity(Splash.class).setup();
        AppDownload download = follow(AppDownload.class);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the download has ended
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("File Not Found"));
        assertTrue(download.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
