package com.telvinia.snapmerchant.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.telvinia.snapmerchant.MerchantTest;
import com.telvinia.snapmerchant.R;

import org.junit.Test;

public class SlidingHomeActivityTest extends MerchantTest {

    /** Taps the tab titled {@code title} in the tab strip. */
    private static void tapTab(HomeNavigationActivity home, String title) {
        ViewGroup strip = (ViewGroup) ((ViewGroup) home.findViewById(R.id.tabs)).getChildAt(0);
        for (int i = 0; i < strip.getChildCount(); i++) {
            if (texts(strip.getChildAt(i)).equals(title + "\n")) {
                strip.getChildAt(i).performClick();
            }
        }
    }

    @Test
    public void eachTabListsTheStoresOrdersOfItsStatus() throws Exception {
        logIn();
        HomeNavigationActivity home = home(0);
        String newOrders = waitForOrders(home, 0, "Rahul Verma");
        assertTrue(newOrders.contains("Anita Sharma"));
        assertFalse(newOrders.contains("Meera Iyer")); // another store's order
        tapTab(home, "In Process");
        String inProcess = waitForOrders(home, 1, "Priya Nair");
        assertTrue(inProcess.contains("Anita Sharma"));
        assertFalse(inProcess.contains("Rahul Verma"));
        tapTab(home, "Delivered");
        assertEquals("2 \nItems\nAnita Sharma\n2026-12-10 17:40\n", waitForOrders(home, 2, "Anita Sharma"));
        tapTab(home, "Cancelled");
        assertEquals("2 \nItems\nVikram Rao\n2026-12-12 13:15\n", waitForOrders(home, 3, "Vikram Rao"));
    }

    @Test
    public void selectingTheDeliveredOrCancelledTabReloadsItsOwnList() throws Exception {
        logIn();
        HomeNavigationActivity.selectedTabPosition = "2";
        HomeNavigationActivity home = home(0);
        assertEquals(2, ((ViewPager) home.findViewById(R.id.pager)).getCurrentItem());
        waitForOrders(home, 2, "Anita Sharma");
        waitForOrders(home, 3, "Vikram Rao");
        // meanwhile the orders change elsewhere
        order("5002").addProperty("status", "4");
        order("5004").addProperty("status", "3");
        tapTab(home, "Cancelled");
        waitForOrders(home, 3, "Rahul Verma");
        tapTab(home, "Delivered");
        waitForOrders(home, 2, "Priya Nair");
    }

    @Test
    public void theTabsReloadWhenTheMainScreenComesBackFromAnOrder() throws Exception {
        logIn();
        NewOrderActivity order = openOrder(0, "Rahul Verma"); // stops the main screen under it
        order("5002").addProperty("status", "2"); // processed meanwhile on another device
        order.onBackPressed();
        main.restart().resume();
        HomeNavigationActivity home = main.get();
        waitFor(() -> !texts(orderList(home, 0)).contains("Rahul Verma"));
        tapTab(home, "In Process");
        waitForOrders(home, 1, "Rahul Verma");
    }
}
