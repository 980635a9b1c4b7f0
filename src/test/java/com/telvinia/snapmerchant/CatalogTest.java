package com.telvinia.snapmerchant;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.telvinia.snapmerchant.activity.HomeNavigationActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Catalogue tests: the store logs in, then a screen behind the expiry check is opened. */
public abstract class CatalogTest extends AppTest {

    /** Logs in as store 101 and opens the main screen on menu entry {@code menu}. */
    protected HomeNavigationActivity home(int menu) {
        logIn("9876543210", "basket@123");
        HomeNavigationActivity.storeExpired = false;
        HomeNavigationActivity.currentMenu = menu;
        return Robolectric.buildActivity(HomeNavigationActivity.class).setup().get();
    }

    /** The store's login runs out: the app keeps a token that the server no longer knows. */
    protected void expireLogin() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("token", "expired").commit();
    }

    /** Waits for the row of {@code list} that shows {@code text} and returns it. */
    protected static View row(ViewGroup list, String text) {
        View[] found = new View[1];
        waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (texts(list.getChildAt(i)).contains(text + "\n")) {
                    found[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Waits for a dialog saying {@code message} and returns it. */
    protected static AlertDialog dialog(String message) {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static void type(View screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Store 101's product with {@code barcode} on the server, or null. */
    protected JsonObject product(String barcode) {
        for (int i = 0; i < server.data.getAsJsonArray("products").size(); i++) {
            JsonObject product = server.data.getAsJsonArray("products").get(i).getAsJsonObject();
            if (product.get("storeId").getAsString().equals("101") && product.get("barcode").getAsString().equals(barcode)) {
                return product;
            }
        }
        return null;
    }
}
