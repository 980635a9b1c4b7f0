package com.telvinia.snapmerchant.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.telvinia.snapmerchant.MerchantTest;
import com.telvinia.snapmerchant.R;
import com.telvinia.snapmerchant.bean.OrderList;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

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

    /** The titles of the tabs, by position. */
    private static final String[] TABS = {"My Orders", "In Process", "Delivered", "Cancelled"};
    /** The orders of store 101 of each tab's status once {@link #addOrders} has run: the seed's and 91 more. */
    private static final int[] TOTALS = {93, 93, 92, 92};

    /** Puts 91 older orders of each status into store 101's data, as customers of the customer app would. */
    private void addOrders() {
        for (int status = 1; status <= 4; status++) {
            for (int i = 0; i < 91; i++) {
                JsonObject order = order("5001").deepCopy();
                order.addProperty("cart_id", String.valueOf(status * 1000 + i));
                order.addProperty("invoice_id", "GB-" + status + "-" + i);
                order.addProperty("status", String.valueOf(status));
                order.addProperty("order_date", String.format("2026-10-%02d %02d:00", 28 - i / 24, 23 - i % 24));
                server.data.getAsJsonArray("orders").add(order);
            }
        }
    }

    /** Runs the main looper until no request to the server is open and each answer has been handled. */
    private void waitForAnswers() {
        // OkHttp names a thread after the server while it runs a call and hands the answer on; a
        // dispatcher thread runs before it takes its call
        String running = "OkHttp " + app.getString(R.string.host_name);
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(thread -> thread.getName().startsWith(running)
                || thread.getName().equals("OkHttp Dispatcher") && thread.getState() == Thread.State.RUNNABLE));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Scrolls {@code list} to its last row until it has loaded {@code total} rows; returns their order numbers. */
    private Set<String> scrollToTheEnd(ListView list, int total) {
        while (list.getCount() < total) {
            int shown = list.getCount();
            list.setSelection(shown - 1);
            waitFor(() -> list.getCount() > shown);
            waitForAnswers();
        }
        Set<String> numbers = new HashSet<>();
        for (int i = 0; i < list.getCount(); i++) {
            numbers.add(((OrderList) list.getItemAtPosition(i)).getOrderNumber());
        }
        return numbers;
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
        waitForAnswers(); // each tab loads twice as it is made: the second answers are in too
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
        waitForAnswers(); // the tabs' first loads are all in
        order("5002").addProperty("status", "2"); // processed meanwhile on another device
        order.onBackPressed();
        main.restart().resume();
        HomeNavigationActivity home = main.get();
        waitFor(() -> !texts(orderList(home, 0)).contains("Rahul Verma"));
        tapTab(home, "In Process");
        waitForOrders(home, 1, "Rahul Verma");
    }

    @Test
    public void aTabWhoseLastOrdersMovedOnShowsNoOrdersWhenTheMainScreenComesBack() throws Exception {
        logIn();
        HomeNavigationActivity home = home(0);
        waitForOrders(home, 0, "Rahul Verma");
        waitForAnswers();
        main.pause().stop(); // an order screen covers it
        // meanwhile both new orders are processed on another device
        order("5001").addProperty("status", "2");
        order("5002").addProperty("status", "2");
        main.restart().resume();
        waitFor(() -> texts((View) orderList(home, 0).getParent()).equals("No orders found\n"));
    }

    @Test
    public void scrollingEachTabToItsEndAddsItsLaterOrdersOnce() throws Exception {
        logIn();
        addOrders();
        HomeNavigationActivity home = home(0);
        for (int tab = 0; tab < 4; tab++) {
            tapTab(home, TABS[tab]);
            waitForOrders(home, tab, "Anita Sharma");
            waitForAnswers();
            assertEquals(30, orderList(home, tab).getCount());
            Set<String> numbers = scrollToTheEnd(orderList(home, tab), TOTALS[tab]);
            assertEquals(TOTALS[tab], orderList(home, tab).getCount());
            assertEquals(TOTALS[tab], numbers.size());
        }
    }

    @Test
    public void aTabShowsItsFirstOrdersAgainWhenTheMainScreenComesBack() throws Exception {
        logIn();
        addOrders();
        HomeNavigationActivity home = home(0);
        for (int tab : new int[]{0, 1, 3}) {
            tapTab(home, TABS[tab]);
            waitForOrders(home, tab, "Anita Sharma");
            waitForAnswers();
            scrollToTheEnd(orderList(home, tab), 60);
            orderList(home, tab).setSelection(0);
            main.pause().stop(); // an order screen covers it
            main.restart().resume();
            waitForAnswers();
            assertEquals(30, orderList(home, tab).getCount());
            assertEquals(30, scrollToTheEnd(orderList(home, tab), 0).size());
        }
    }
}
