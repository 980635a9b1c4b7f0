/*
 * Checks that a push about a new order makes the open main screen reload its new-orders tab. The
 * test confirms a customer is absent, then adds to the server a copy of a seeded order with a new
 * cart id and that customer's name. It then hands a data message straight to the messaging
 * service. No tab is tapped or refreshed, so the customer can appear only through the reload the
 * push triggers.
 */
package com.telvinia.snapmerchant.fcm;

import static org.junit.Assert.assertFalse;

import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.telvinia.snapmerchant.MerchantTest;
import com.telvinia.snapmerchant.activity.HomeNavigationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NewOrderPushTest extends MerchantTest {

    @Test
    public void pushForANewOrderReloadsTheNewOrdersList() throws Exception {
        logIn();
        HomeNavigationActivity home = home(0);
        assertFalse(waitForOrders(home, 0, "Anita Sharma").contains("Kiran Desai"));
        // a customer orders through the customer app
        JsonObject order = order("5001").deepCopy();
        order.addProperty("cart_id", "5100");
        order.addProperty("firstname", "Kiran");
        order.addProperty("lastname", "Desai");
        server.data.getAsJsonArray("orders").add(order);

        Bundle data = new Bundle();
        data.putString("data", "{\"title\":\"New order\",\"message\":\"Order 5100\"}");
        Robolectric.buildService(SnapFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        waitForOrders(home, 0, "Kiran Desai");
    }
}
