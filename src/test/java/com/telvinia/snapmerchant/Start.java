package com.telvinia.snapmerchant;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the program (README: "Start"): the replacement server, then the launcher activity as
 * Android's launcher would, following each screen the app opens until it settles; prints the
 * screen it reached and the texts on it. Not part of the test run.
 */
public class Start extends AppTest {

    @Test
    public void start() throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = null;
        long settled = 0;
        while (intent != null || System.currentTimeMillis() < settled) {
            if (intent != null) {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                screen = Robolectric.buildActivity(type, intent).setup().get();
                settled = System.currentTimeMillis() + 3000;
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            intent = shadowOf(app).getNextStartedActivity();
        }
        System.out.println("Screen: " + screen.getClass().getName());
        System.out.print(texts(screen.getWindow().getDecorView()));
    }
}
