package com.telvinia.snapmerchant;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.provider.FirebaseInitProvider;
import com.telvinia.snapmerchant.activity.HomeNavigationActivity;
import com.telvinia.snapmerchant.activity.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import server.MerchantServer;

/**
 * Starts the app as Android does (application, then providers) with a fresh replacement server
 * on the port that R.string.host_name names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static {
        // as on a phone: Retrofit then hands its callbacks to the main thread
        System.setProperty("java.vm.name", "Dalvik");
    }

    protected Application app;
    protected MerchantServer server;

    @Before
    public void startApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = MerchantServer.start(Uri.parse(app.getString(R.string.host_name)).getPort());
        Robolectric.setupContentProvider(FirebaseInitProvider.class, app.getPackageName() + ".firebaseinitprovider");
        HomeNavigationActivity.storeExpired = true;
        HomeNavigationActivity.currentMenu = 0;
        HomeNavigationActivity.selectedTabPosition = "0";
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until {@code done} holds; fails after 20 seconds. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the app to start an activity, checks that it is {@code type} and starts it. */
    public <T extends Activity> T follow(Class<T> type) {
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Logs in through the login screen as a merchant does; returns the main screen it opens. */
    public HomeNavigationActivity logIn(String number, String password) {
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = screen.get();
        ((EditText) login.findViewById(R.id.emailEditText)).setText(number);
        ((EditText) login.findViewById(R.id.passwordEditText)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        HomeNavigationActivity home = follow(HomeNavigationActivity.class);
        screen.pause().stop(); // as Android does once the main screen covers it
        return home;
    }

    /** The texts a user sees on {@code view}, one a line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                out.append(shown).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
