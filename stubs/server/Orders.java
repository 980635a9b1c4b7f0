// Replacement server, part of stubs/server: the store's orders (seed/orders.json). Lists per
// status, details, status changes (new -> in process -> delivered, new or in process ->
// cancelled), billing-amount changes, line edits with the totals recomputed, and card-payment
// reports kept on the order.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Serves one store's orders from data "orders". Every route except the payment report finds its
 * store through the login token, and a single order is found through order(), which gives null
 * unless the path's cart id belongs to that store. The list sorts the store's orders by their
 * order_date text, newest first. It then skips the first firstNode orders of the wanted status and
 * returns at most lastNode, each shaped by listed() with a count of the customer's orders up to
 * that date. Status and amount changes check the current status first, so a delivered or cancelled
 * order (3 or 4) keeps its data. A line edit sets or removes one product and recomputes n_products
 * and total_price as the sum of price times quantity, rounded half up to two places. A
 * card-payment report is matched by cart id and store id and appended to the order's payments.
 */
class Orders {

    /** The reply to a change an order has already passed, by its current status. */
    private static final String[] ALREADY = {"", "", "Already Processed", "Already Delivered", "Already Cancelled"};

    private final MerchantServer server;

    Orders(MerchantServer server) {
        this.server = server;
        server.route("GET", "orders/merchant/{status}/{firstNode}/{lastNode}", request -> {
            JsonObject store = server.storeOf(request.token);
            if (store == null) {
                return MerchantServer.status(401, "Unauthorized");
            }
            List<JsonObject> orders = ofStore(store);
            orders.sort(Comparator.comparing((JsonObject o) -> o.get("order_date").getAsString()).reversed());
            int from = Integer.parseInt(request.params[1]);
            int count = Integer.parseInt(request.params[2]);
            JsonArray list = new JsonArray();
            int index = 0;
            for (JsonObject order : orders) {
                if (order.get("status").getAsString().equals(request.params[0]) && index++ >= from && list.size() < count) {
                    list.add(listed(order, orders));
                }
            }
            return MerchantServer.json(list);
        });
        server.route("GET", "orders/merchant/{orderId}", request -> {
            JsonObject order = order(request);
            return order == null ? MerchantServer.text("null") : MerchantServer.json(order);
        });
        server.route("PUT", "orders/merchant/status/{orderId}", request -> {
            JsonObject order = order(request);
            if (order == null) {
                return MerchantServer.text("null");
            }
            JsonObject body = request.json();
            int current = order.get("status").getAsInt();
            int wanted = Integer.parseInt(body.get("statusId").getAsString());
            boolean allowed = wanted == 2 && current == 1 || wanted == 3 && current == 2
                    || wanted == 4 && (current == 1 || current == 2);
            if (wanted < 2 || wanted > 4) {
                return MerchantServer.status(400, "Bad statusId");
            }
            if (!allowed) {
                return MerchantServer.json(reply(current == 1 ? "Not Processed" : ALREADY[current], current));
            }
            order.addProperty("status", String.valueOf(wanted));
            if (wanted == 4) {
                order.addProperty("cancel_reason", body.has("cancelReason") ? body.get("cancelReason").getAsString() : "");
            }
            return MerchantServer.json(reply("Success", wanted));
        });
        server.route("PUT", "orders/merchant/amount/{orderId}", request -> {
            JsonObject order = order(request);
            if (order == null) {
                return MerchantServer.text("null");
            }
            int current = order.get("status").getAsInt();
            if (current > 2) {
                return MerchantServer.json(reply(ALREADY[current], current));
            }
            BigDecimal amount = new BigDecimal(request.json().get("amendAmount").getAsString().trim());
            if (amount.signum() < 0) {
                return MerchantServer.status(400, "Bad amendAmount");
            }
            order.addProperty("total_price", amount.setScale(2, RoundingMode.HALF_UP).doubleValue());
            return MerchantServer.json(reply("Success", current));
        });
        server.route("PUT", "orders/merchant/{orderId}", request -> {
            JsonObject order = order(request);
            if (order == null || order.get("status").getAsInt() > 2) {
                return MerchantServer.text("Failed");
            }
            JsonObject body = request.json();
            JsonArray products = order.getAsJsonArray("products");
            JsonObject line = null;
            for (JsonElement element : products) {
                if (element.getAsJsonObject().get("productId").getAsString().equals(body.get("prodId").getAsString())) {
                    line = element.getAsJsonObject();
                }
            }
            BigDecimal quantity = new BigDecimal(body.get("qty").getAsString().trim());
            // the last line is not removed: the app cancels the order instead
            if (line == null || quantity.signum() < 0 || quantity.signum() == 0 && products.size() == 1) {
                return MerchantServer.text("Failed");
            }
            if (quantity.signum() == 0) {
                products.remove(line);
            } else {
                line.addProperty("quantity", quantity.doubleValue());
            }
            BigDecimal total = BigDecimal.ZERO;
            for (JsonElement element : products) {
                JsonObject product = element.getAsJsonObject();
                total = total.add(product.get("price").getAsBigDecimal().multiply(product.get("quantity").getAsBigDecimal()));
            }
            order.addProperty("n_products", products.size());
            order.addProperty("total_price", total.setScale(2, RoundingMode.HALF_UP).doubleValue());
            return MerchantServer.text("Success");
        });
        server.route("POST", "merchantUpdatePaymentDetails", request -> {
            JsonObject body = request.json();
            JsonObject order = server.find("orders", "cart_id", body.get("shoppingCartId").getAsString());
            if (order == null || !order.get("store_id").getAsString().equals(body.get("storeId").getAsString())
                    || !body.get("status").getAsString().equalsIgnoreCase("success")) {
                return MerchantServer.json(MerchantServer.status("failed"));
            }
            JsonObject payment = new JsonObject();
            payment.add("paymentType", body.get("paymentType"));
            payment.add("amount", body.get("amount"));
            payment.add("userNum", body.get("userNum"));
            payment.add("paymentDetails", JsonParser.parseString(body.get("paymentDetails").getAsString()));
            order.getAsJsonArray("payments").add(payment);
            order.addProperty("payment_mode", "Online Payment");
            return MerchantServer.json(MerchantServer.status("success"));
        });
    }

    private List<JsonObject> ofStore(JsonObject store) {
        List<JsonObject> orders = new ArrayList<>();
        for (JsonElement element : server.array("orders")) {
            if (element.getAsJsonObject().get("store_id").getAsString().equals(store.get("id").getAsString())) {
                orders.add(element.getAsJsonObject());
            }
        }
        return orders;
    }

    /** The order of the path's id, if it belongs to the token's store. */
    private JsonObject order(MerchantServer.Request request) {
        JsonObject store = server.storeOf(request.token);
        JsonObject order = server.find("orders", "cart_id", request.params[0]);
        if (store == null || order == null || !order.get("store_id").getAsString().equals(store.get("id").getAsString())) {
            return null;
        }
        return order;
    }

    /** An order as the lists show it. */
    private static JsonObject listed(JsonObject order, List<JsonObject> storeOrders) {
        JsonObject item = new JsonObject();
        item.add("shoppingCartId", order.get("cart_id"));
        item.add("storeId", order.get("store_id"));
        item.add("orderNumber", order.get("invoice_id"));
        item.add("orderDate", order.get("order_date"));
        item.add("firstName", order.get("firstname"));
        item.add("lastName", order.get("lastname"));
        item.add("status", order.get("status"));
        item.add("statusID", order.get("status"));
        item.add("totalNumProducts", order.get("n_products"));
        // the customer's orders at this store up to this one
        int count = 0;
        for (JsonObject other : storeOrders) {
            if (other.get("user_id").equals(order.get("user_id"))
                    && other.get("order_date").getAsString().compareTo(order.get("order_date").getAsString()) <= 0) {
                count++;
            }
        }
        item.addProperty("OrderCount", count);
        return item;
    }

    private static JsonObject reply(String status, int statusId) {
        JsonObject reply = MerchantServer.status(status);
        reply.addProperty("statusId", statusId);
        return reply;
    }
}
