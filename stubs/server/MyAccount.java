// Replacement server, part of stubs/server: the store's account (name, contact, expiry, recharge
// prices) and the subscription recharge, which it refuses: the UPI payment behind it is a billing
// service that can't be had here, so nothing has been paid and the store stays expired.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;
import java.util.Map;

class MyAccount {

    MyAccount(MerchantServer server) {
        server.route("POST", "getMerchantMyAccountDetails", request -> {
            JsonObject store = server.find("stores", "id", request.json().getAsJsonArray("storeId").get(0).getAsString());
            if (store == null) {
                return MerchantServer.status(404, "");
            }
            JsonObject reply = new JsonObject();
            reply.add("storeName", store.get("name"));
            reply.add("emailAddress", store.get("emailAddress"));
            reply.add("mobileNumber", store.get("phone"));
            reply.add("expiredOn", store.get("expiredOn"));
            if (store.has("storeRecharge")) {
                // UPI amounts: decimals with two places
                JsonObject prices = new JsonObject();
                for (Map.Entry<String, JsonElement> price : store.getAsJsonObject("storeRecharge").entrySet()) {
                    prices.addProperty(price.getKey(), String.format(Locale.ROOT, "%.2f", price.getValue().getAsDouble()));
                }
                reply.add("storeRecharge", prices);
            }
            return MerchantServer.json(reply);
        });
        server.route("POST", "merchantStoreRecharge", request -> {
            JsonObject store = server.find("stores", "id", request.json().get("storeId").getAsString());
            if (store == null) {
                return MerchantServer.status(404, "");
            }
            JsonObject reply = MerchantServer.status("failed");
            reply.addProperty("message", "No payment was received: the store stays expired");
            return MerchantServer.json(reply);
        });
    }
}
