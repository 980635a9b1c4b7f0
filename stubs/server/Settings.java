// Replacement server, part of stubs/server: the store's settings (profile, loyalty, Razorpay keys,
// password) and the sign-up of a new store (OTP by text message, its check, registration).
// Text messages are not sent anywhere: each is kept in data "messages" ({to, text}), where a run
// reads it with GET sms/{number}.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Keeps a store's settings and a new store's sign-up on the shared data, to which the constructor
 * adds empty "messages", "otps" and "verified" members, replacing any seed member of those names.
 * Store routes find the store by the x-access-token header and, through ownStore(), also need it
 * to be the store whose id the path gives. Three routes differ: the profile read matches the
 * path's number against the store's phone, a new loyalty scheme checks the body's storeId, and the
 * password reset takes its token from the body. Sign-up needs its calls in order:
 * getOtpForRegistration keeps a six-digit OTP per number and a message for it.
 * validateOtpForRegistration with that OTP removes it and lists the number as verified, and
 * registerMerchantService takes the number off that list, so each check allows one registration. A
 * new store gets an id one above the largest id in "stores".
 */
class Settings {

    private final MerchantServer server;
    private final SecureRandom random = new SecureRandom();

    Settings(MerchantServer server) {
        this.server = server;
        server.data.add("messages", new JsonArray());
        // OTPs sent, by number; a number whose OTP was checked right is in "verified" until it registers
        server.data.add("otps", new JsonObject());
        server.data.add("verified", new JsonArray());

        server.route("GET", "stores/merchant/{number}", request -> {
            JsonObject store = server.storeOf(request.token);
            if (store == null) {
                return MerchantServer.status(401, "Unauthorized");
            }
            if (!store.get("phone").getAsString().equals(request.params[0])) {
                return MerchantServer.status(403, "Forbidden");
            }
            JsonObject reply = new JsonObject();
            reply.add("storeId", store.get("id"));
            reply.add("storeName", store.get("name"));
            for (String key : new String[]{"address1", "city", "state", "zipcode", "min_OrderValue", "lat", "lang", "workingDays", "workTimings"}) {
                reply.add(key, store.get(key));
            }
            return MerchantServer.json(reply);
        });
        server.route("PUT", "stores/merchant/{storeId}", request -> {
            JsonObject store = ownStore(request);
            if (store == null) {
                return MerchantServer.status(401, "Unauthorized");
            }
            JsonObject body = request.json();
            String timing = string(body, "workingTiming");
            String days = string(body, "workingDays");
            for (String key : new String[]{"street", "city", "state", "pin", "minOrder"}) {
                if (string(body, key).trim().isEmpty()) {
                    return failed("Enter " + key);
                }
            }
            if (!days.matches("[0-6](,[0-6])*") || !timing.matches("\\d\\d:\\d\\d [AP]M-\\d\\d:\\d\\d [AP]M")) {
                return failed("Wrong working days or hours");
            }
            store.addProperty("address1", string(body, "street"));
            store.addProperty("city", string(body, "city"));
            store.addProperty("state", string(body, "state"));
            store.addProperty("zipcode", string(body, "pin"));
            store.addProperty("min_OrderValue", string(body, "minOrder"));
            store.addProperty("workingDays", days);
            store.addProperty("workTimings", timing);
            store.addProperty("lat", String.valueOf(body.get("latitude").getAsDouble()));
            store.addProperty("lang", String.valueOf(body.get("longitude").getAsDouble()));
            return MerchantServer.json(MerchantServer.status("success"));
        });

        server.route("GET", "stores/merchant/loyalty/{storeId}", request -> {
            JsonObject store = ownStore(request);
            if (store == null) {
                return MerchantServer.status(401, "Unauthorized");
            }
            JsonElement loyalty = store.get("loyalty");
            return loyalty == null ? MerchantServer.text("Not Found") : MerchantServer.json(loyalty);
        });
        server.route("POST", "stores/merchant/loyalty", request -> {
            JsonObject body = request.json();
            JsonObject store = server.storeOf(request.token);
            if (store == null || !store.get("id").getAsString().equals(string(body, "storeId"))) {
                return MerchantServer.status(401, "Unauthorized");
            }
            if (store.has("loyalty")) {
                return MerchantServer.text("Loyalty already exists");
            }
            return saveLoyalty(store, body);
        });
        server.route("PUT", "stores/merchant/loyalty/{storeId}", request -> {
            JsonObject store = ownStore(request);
            if (store == null) {
                return MerchantServer.status(401, "Unauthorized");
            }
            if (!store.has("loyalty")) {
                return MerchantServer.text("Not Found");
            }
            return saveLoyalty(store, request.json());
        });

        server.route("PUT", "stores/merchant/razorpay/{storeId}", request -> {
            JsonObject store = ownStore(request);
            if (store == null) {
                return MerchantServer.status(401, "Unauthorized");
            }
            JsonObject body = request.json();
            if (string(body, "apiKey").isEmpty() || string(body, "secretKey").isEmpty()) {
                return MerchantServer.text("Enter the API key and the secret key");
            }
            JsonObject keys = new JsonObject();
            keys.addProperty("apiKey", string(body, "apiKey"));
            keys.addProperty("secretKey", string(body, "secretKey"));
            store.add("razorpay", keys);
            return MerchantServer.json(MerchantServer.status("success"));
        });

        // no x-access-token header: the store is the one the body's token was given to
        server.route("POST", "stores/merchant/reset-password", request -> {
            JsonObject body = request.json();
            JsonObject store = server.storeOf(string(body, "token"));
            if (store == null || !store.get("phone").getAsString().equals(string(body, "userNumber"))
                    || !store.get("password").getAsString().equals(string(body, "oldPassword"))
                    || string(body, "newPassword").isEmpty()) {
                return MerchantServer.text("failed");
            }
            store.addProperty("password", string(body, "newPassword"));
            return MerchantServer.text("success");
        });

        server.route("GET", "getOtpForRegistration/{number}", request -> {
            String number = request.params[0];
            JsonObject reply = MerchantServer.status("success");
            if (server.find("stores", "phone", number) != null) {
                reply.addProperty("message", "already exists");
                return MerchantServer.json(reply);
            }
            String otp = String.format("%06d", random.nextInt(1000000));
            server.data.getAsJsonObject("otps").addProperty(number, otp);
            JsonObject message = new JsonObject();
            message.addProperty("to", number);
            message.addProperty("text", "Your SnapMerchant registration OTP is " + otp);
            server.array("messages").add(message);
            reply.addProperty("message", "created");
            return MerchantServer.json(reply);
        });
        server.route("GET", "validateOtpForRegistration/{number}/{otp}", request -> {
            JsonElement otp = server.data.getAsJsonObject("otps").get(request.params[0]);
            JsonObject reply = MerchantServer.status("success");
            if (otp != null && otp.getAsString().equals(request.params[1])) {
                server.data.getAsJsonObject("otps").remove(request.params[0]);
                server.array("verified").add(request.params[0]);
                reply.addProperty("message", "verified");
            } else {
                reply.addProperty("message", "notVerified");
            }
            return MerchantServer.json(reply);
        });
        server.route("POST", "registerMerchantService", request -> {
            JsonObject body = request.json();
            String mobile = string(body, "mobile");
            for (String key : new String[]{"name", "address", "city", "pin", "password", "workingStartTime", "workingEndTime"}) {
                if (string(body, key).trim().isEmpty()) {
                    return failed("Enter " + key);
                }
            }
            if (server.find("stores", "phone", mobile) != null) {
                return failed("already exists");
            }
            if (!server.array("verified").remove(new JsonPrimitive(mobile))) {
                return failed("Mobile number not verified");
            }
            int id = 0;
            for (JsonElement each : server.array("stores")) {
                id = Math.max(id, each.getAsJsonObject().get("id").getAsInt());
            }
            id++;
            JsonObject store = new JsonObject();
            store.addProperty("id", String.valueOf(id));
            store.addProperty("sb_id", 5000 + id);
            store.addProperty("name", string(body, "name"));
            store.addProperty("phone", mobile);
            store.addProperty("password", string(body, "password"));
            // a new store has paid nothing: its subscription has run out from the start
            store.addProperty("expiredOn", new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date()));
            store.addProperty("address1", string(body, "address"));
            store.addProperty("city", string(body, "city"));
            store.addProperty("state", string(body, "state"));
            store.addProperty("country", string(body, "country"));
            store.addProperty("zipcode", string(body, "pin"));
            store.addProperty("min_OrderValue", string(body, "minOrder"));
            store.addProperty("ownerName", string(body, "ownerName"));
            store.addProperty("workingDays", string(body, "workingDays"));
            store.addProperty("workTimings", string(body, "workingStartTime") + "-" + string(body, "workingEndTime"));
            store.addProperty("paymentModes", string(body, "paymentModes"));
            store.addProperty("serviceArea", string(body, "serviceArea"));
            store.addProperty("deliverySlots", string(body, "deliverySlots"));
            store.addProperty("lat", String.valueOf(body.get("latitude").getAsDouble()));
            store.addProperty("lang", String.valueOf(body.get("longitude").getAsDouble()));
            server.array("stores").add(store);
            return MerchantServer.json(MerchantServer.status("success"));
        });
        server.route("GET", "sms/{number}", request -> {
            JsonArray texts = new JsonArray();
            for (JsonElement each : server.array("messages")) {
                if (each.getAsJsonObject().get("to").getAsString().equals(request.params[0])) {
                    texts.add(each.getAsJsonObject().get("text"));
                }
            }
            return MerchantServer.json(texts);
        });
    }

    /** The store of the request's token when it is the store the path names, or null. */
    private JsonObject ownStore(MerchantServer.Request request) {
        JsonObject store = server.storeOf(request.token);
        return store != null && store.get("id").getAsString().equals(request.params[0]) ? store : null;
    }

    private MerchantServer.Reply saveLoyalty(JsonObject store, JsonObject body) {
        String amount = string(body, "amount");
        String points = string(body, "points");
        if (!amount.matches("\\d+(\\.\\d+)?") || !points.matches("\\d+")) {
            return MerchantServer.text("Amount and points must be numbers");
        }
        JsonObject loyalty = new JsonObject();
        loyalty.addProperty("amount", amount);
        loyalty.addProperty("points", points);
        loyalty.addProperty("active", body.has("active") && body.get("active").getAsBoolean());
        store.add("loyalty", loyalty);
        return MerchantServer.json(MerchantServer.status("success"));
    }

    private static MerchantServer.Reply failed(String message) {
        JsonObject reply = MerchantServer.status("failed");
        reply.addProperty("message", message);
        return MerchantServer.json(reply);
    }

    private static String string(JsonObject body, String key) {
        JsonElement value = body.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
