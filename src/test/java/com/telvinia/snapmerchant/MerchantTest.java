package com.telvinia.snapmerchant;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.telvinia.snapmerchant.activity.HomeNavigationActivity;
import com.telvinia.snapmerchant.activity.NewOrderActivity;
import com.telvinia.snapmerchant.fragments.CancelledOrderListFragment;
import com.telvinia.snapmerchant.fragments.DeliveryFragment;
import com.telvinia.snapmerchant.fragments.InProcess;
import com.telvinia.snapmerchant.fragments.MyOrdersFragment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * A test of a screen behind the login and the expiry check: the seeded store 101 logs in.
 */
public abstract class MerchantTest extends AppTest {

    /** The main screen that {@link #home} started last. */
    protected ActivityController<HomeNavigationActivity> main;

    /** Logs store 101 ("Green Basket Grocers") in through the login screen. */
    protected void logIn() {
        logIn("9876543210", "basket@123");
    }

    /** The main screen on menu entry {@code menu} for a store whose subscription is paid. */
    protected HomeNavigationActivity home(int menu) {
        HomeNavigationActivity.storeExpired = false;
        HomeNavigationActivity.currentMenu = menu;
        main = Robolectric.buildActivity(HomeNavigationActivity.class).setup();
        return main.get();
    }

    /**
     * Android's part for a screen that {@code caller} started for a result: runs that screen and
     * hands its result back to the caller's onActivityResult.
     */
    @SuppressWarnings("unchecked")
    protected void answer(Activity caller) throws Exception {
        waitFor(() -> shadowOf(caller).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        shadowOf(app).getNextStartedActivity();
        Intent intent = started.intent;
        Class<Activity> type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(caller).receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** The order list of tab {@code tab} (0 new, 1 in process, 2 delivered, 3 cancelled) on the orders screen. */
    protected static ListView orderList(HomeNavigationActivity home, int tab) {
        Class<?> type = new Class<?>[]{MyOrdersFragment.class, InProcess.class, DeliveryFragment.class, CancelledOrderListFragment.class}[tab];
        Fragment orders = home.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        for (Fragment page : orders.getChildFragmentManager().getFragments()) {
            if (type.isInstance(page) && page.getView() != null) {
                return page.getView().findViewById(R.id.inProcessListView);
            }
        }
        return null;
    }

    /** The texts of tab {@code tab}'s order list, once it shows {@code shown}. */
    protected static String waitForOrders(HomeNavigationActivity home, int tab, String shown) {
        waitFor(() -> orderList(home, tab) != null && texts(orderList(home, tab)).contains(shown));
        return texts(orderList(home, tab));
    }

    /** Opens the order of {@code customer} from tab {@code tab} as a tap on its row does, and waits for its details. */
    protected NewOrderActivity openOrder(int tab, String customer) {
        HomeNavigationActivity.selectedTabPosition = String.valueOf(tab);
        HomeNavigationActivity home = home(0);
        waitForOrders(home, tab, customer);
        ListView list = orderList(home, tab);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(customer)) {
                list.getChildAt(i).performClick();
            }
        }
        NewOrderActivity order = follow(NewOrderActivity.class);
        main.pause().saveInstanceState(new Bundle()).stop(); // as Android does once the order covers it
        waitFor(() -> order.findViewById(R.id.newOrderScrollView).getVisibility() == View.VISIBLE);
        return order;
    }

    /** The server's order {@code cartId}. */
    protected com.google.gson.JsonObject order(String cartId) {
        return server.find("orders", "cart_id", cartId);
    }
}
