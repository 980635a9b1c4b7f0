// Replacement server, part of stubs/server: logins, the app version and its file, and push
// registration.
package server;

import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.util.UUID;

class Accounts {

    Accounts(MerchantServer server) {
        server.route("POST", "stores/merchant/login", request -> {
            JsonObject body = request.json();
            JsonObject store = server.find("stores", "phone", body.get("phone").getAsString());
            if (store == null || !store.get("password").getAsString().equals(body.get("pwd").getAsString())) {
                return MerchantServer.text("null");
            }
            String token = UUID.randomUUID().toString();
            server.sessions.put(token, store.get("id").getAsString());
            JsonObject reply = new JsonObject();
            reply.add("id", store.get("id"));
            reply.add("name", store.get("name"));
            reply.add("sb_id", store.get("sb_id"));
            reply.addProperty("isExpired", true); // nothing has been paid: every store's subscription has run out
            reply.add("phone", store.get("phone"));
            reply.addProperty("token", token);
            return MerchantServer.json(reply);
        });
        server.route("GET", "users/app-version/{appName}/{appVersion}", request -> {
            JsonObject app = server.data.getAsJsonObject("apps").getAsJsonObject(request.params[0]);
            if (app == null) {
                return MerchantServer.status(404, "Not Found");
            }
            JsonObject reply = MerchantServer.status("success");
            reply.add("appVersion", app.get("version"));
            reply.addProperty("merchantAppURL", request.base + "files/" + app.get("file").getAsString());
            return MerchantServer.json(reply);
        });
        server.route("GET", "files/{name}", request -> {
            File file = new File(new File(server.home, "files"), new File(request.params[0]).getName());
            if (!file.isFile()) {
                return MerchantServer.status(404, "Not Found");
            }
            return new MerchantServer.Reply(200, Files.readAllBytes(file.toPath()), "application/octet-stream");
        });
        server.route("POST", "push/register", request -> {
            JsonObject body = request.json();
            JsonObject store = server.find("stores", "id", body.get("clientId").getAsString());
            if (store == null) {
                return MerchantServer.status(404, "Not Found");
            }
            store.addProperty("pushToken", body.get("token").getAsString());
            return MerchantServer.status(201, "");
        });
    }
}
