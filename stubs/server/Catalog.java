// Replacement server, part of stubs/server: the product catalogue. Categories (the master list
// and the store's own), each store's products (list, search, add, edit, delete, availability,
// prices and deals), the store offers (products on a deal that has not ended), product image
// upload and serving, and the global product database (its own seed list, MRP in paise).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Catalog {

    private static final DateTimeFormatter STORED = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("dd-MM-yyyy");

    private final MerchantServer server;
    /** Uploaded images by path under images/, e.g. "5101/product/8901234567890.jpg". */
    private final Map<String, byte[]> images = new HashMap<>();

    Catalog(MerchantServer server) {
        this.server = server;
        server.route("GET", "categories/merchant/all-categories", request -> {
            if (server.storeOf(request.token) == null) {
                return MerchantServer.status(401, "Unauthorized");
            }
            return MerchantServer.json(server.array("categories"));
        });
        server.route("GET", "categories/merchant/store/{storeId}", request -> {
            JsonObject store = server.storeOf(request.token);
            if (store == null) {
                return MerchantServer.status(401, "Unauthorized");
            }
            // the categories and subcategories the store has products in
            JsonArray reply = new JsonArray();
            for (JsonElement element : server.array("categories")) {
                JsonObject category = element.getAsJsonObject().deepCopy();
                JsonArray used = new JsonArray();
                for (JsonElement sub : category.getAsJsonArray("subCategories")) {
                    if (products(store, sub.getAsJsonObject().get("subCategoryId").getAsString(), "").size() > 0) {
                        used.add(sub);
                    }
                }
                if (used.size() > 0) {
                    category.add("subCategories", used);
                    reply.add(category);
                }
            }
            return MerchantServer.json(reply);
        });
        server.route("POST", "products/merchant/category", request -> {
            JsonObject store = server.storeOf(request.token);
            if (store == null) {
                return MerchantServer.status(401, "Unauthorized");
            }
            JsonObject body = request.json();
            JsonArray reply = new JsonArray();
            for (JsonElement product : products(store, body.get("subCategoryId").getAsString(), body.get("keyWords").getAsString())) {
                reply.add(view(product.getAsJsonObject()));
            }
            return MerchantServer.json(reply);
        });
        server.route("POST", "products/merchant", request -> {
            JsonObject store = server.storeOf(request.token);
            if (store == null) {
                return MerchantServer.status(401, "Unauthorized");
            }
            JsonObject body = request.json();
            String barcode = body.get("barcode").getAsString().trim();
            String unit = body.get("unit").getAsString();
            if (!valid(body) || barcode.isEmpty() || !Arrays.asList("PC", "KG", "L", "GM", "ML").contains(unit)) {
                return MerchantServer.text("FAILED");
            }
            for (JsonElement product : products(store, "", "")) {
                if (product.getAsJsonObject().get("barcode").getAsString().equals(barcode)) {
                    return MerchantServer.text("BARCODE_EXISTS");
                }
            }
            long id = 1000;
            for (JsonElement product : server.array("products")) {
                id = Math.max(id, product.getAsJsonObject().get("id").getAsLong());
            }
            JsonObject product = new JsonObject();
            product.addProperty("id", id + 1);
            product.add("storeId", store.get("id"));
            product.add("title", body.get("title"));
            product.add("description", body.get("description"));
            product.add("subcategoryId", body.get("subcategoryId"));
            product.addProperty("barcode", barcode);
            product.addProperty("unit", unit);
            product.add("imgUrl", body.get("imgUrl"));
            product.add("sellPrice", body.get("sellPrice"));
            product.add("mrp", body.get("mrp"));
            product.addProperty("onSale", false);
            product.addProperty("dealPrice", 0);
            product.addProperty("saleStartDate", "");
            product.addProperty("saleEndDate", "");
            product.addProperty("active", true);
            product.add("isGdb", body.get("isGdb"));
            server.array("products").add(product);
            return MerchantServer.text("SUCCESS");
        });
        server.route("PUT", "products/merchant/offer/{productId}", request -> {
            JsonObject product = product(request);
            if (product == null) {
                return MerchantServer.status(404, "Product not found");
            }
            JsonObject body = request.json();
            double sell = number(body, "sellPrice"), mrp = number(body, "mrp");
            if (!(sell > 0) || !(mrp > 0)) {
                return MerchantServer.text("Price should be more than zero");
            }
            if (sell > mrp) {
                return MerchantServer.text("Sale price should not be more than MRP");
            }
            boolean onSale = "Y".equals(body.get("onSale").getAsString());
            double deal = 0;
            String start = "", end = "";
            if (onSale) {
                deal = number(body, "dealPrice");
                if (!(deal > 0) || deal >= sell || deal >= mrp) {
                    return MerchantServer.text("Deal price should be less than the sale price and MRP");
                }
                LocalDateTime from, to;
                try {
                    from = LocalDateTime.parse(body.get("saleStartDate").getAsString(), STORED);
                    to = LocalDateTime.parse(body.get("saleEndDate").getAsString(), STORED);
                } catch (RuntimeException e) {
                    return MerchantServer.text("Invalid deal dates");
                }
                if (!to.isAfter(from) || to.isBefore(LocalDateTime.now())) {
                    return MerchantServer.text("Deal should end after it starts, and not in the past");
                }
                start = from.format(STORED);
                end = to.format(STORED);
            }
            product.addProperty("sellPrice", sell);
            product.addProperty("mrp", mrp);
            product.addProperty("onSale", onSale);
            product.addProperty("dealPrice", deal);
            product.addProperty("saleStartDate", start);
            product.addProperty("saleEndDate", end);
            // whether the store's customers are told of the deal by a push notification ("Yes" or "No")
            if (body.has("offerFlag")) {
                product.add("offerFlag", body.get("offerFlag"));
            }
            return MerchantServer.text("success");
        });
        server.route("PUT", "products/merchant/{productId}/active/{isActive}", request -> {
            JsonObject product = product(request);
            if (product == null) {
                return MerchantServer.status(404, "Product not found");
            }
            if (!request.params[1].equals("true") && !request.params[1].equals("false")) {
                return MerchantServer.text("Invalid availability");
            }
            product.addProperty("active", Boolean.parseBoolean(request.params[1]));
            return MerchantServer.text("success");
        });
        server.route("PUT", "products/merchant/{prodId}", request -> {
            JsonObject product = product(request);
            if (product == null) {
                return MerchantServer.status(404, "Product not found");
            }
            JsonObject body = request.json();
            // a product keeps its unit when none is sent
            String unit = body.has("unit") ? body.get("unit").getAsString() : product.get("unit").getAsString();
            if (!valid(body) || !Arrays.asList("PC", "KG", "L", "GM", "ML").contains(unit)) {
                return MerchantServer.text("FAILED");
            }
            product.add("title", body.get("title"));
            product.addProperty("unit", unit);
            product.add("subcategoryId", body.get("subcategoryId"));
            product.add("imgUrl", body.get("imgUrl"));
            product.add("sellPrice", body.get("sellPrice"));
            product.add("mrp", body.get("mrp"));
            // the edit form sends onSale "N": the product leaves its deal
            if ("N".equals(body.get("onSale").getAsString())) {
                product.addProperty("onSale", false);
                product.addProperty("dealPrice", 0);
                product.addProperty("saleStartDate", "");
                product.addProperty("saleEndDate", "");
            }
            return MerchantServer.text("success");
        });
        server.route("DELETE", "products/merchant/{prodId}", request -> {
            JsonObject product = product(request);
            if (product == null) {
                return MerchantServer.status(404, "Product not found");
            }
            server.array("products").remove(product);
            return MerchantServer.text("SUCCESS");
        });
        server.route("GET", "stores/merchant/{storeId}/offers", request -> offers(request, ""));
        server.route("GET", "stores/merchant/{storeId}/offers/{searchKeys}", request -> offers(request, request.params[1]));
        server.route("PUT", "images/{storeId}/product", request -> {
            String storeId = request.params[0];
            if (server.find("stores", "sb_id", storeId) == null && server.find("stores", "id", storeId) == null) {
                return MerchantServer.status(404, "Store not found");
            }
            byte[][] file = part(request, "files");
            if (file == null || file[1].length == 0 || !new String(file[0], StandardCharsets.UTF_8).matches("[A-Za-z0-9._-]+")) {
                return MerchantServer.status(400, "Bad Request");
            }
            String path = storeId + "/product/" + new String(file[0], StandardCharsets.UTF_8) + ".jpg";
            images.put(path, file[1]);
            JsonObject reply = MerchantServer.status("SUCCESS");
            reply.addProperty("imageUrl", path);
            JsonArray replies = new JsonArray();
            replies.add(reply);
            return MerchantServer.json(replies);
        });
        server.route("GET", "images/{storeId}/product/{name}", request -> {
            byte[] image = images.get(request.params[0] + "/product/" + request.params[1]);
            if (image == null) {
                return MerchantServer.status(404, "Not Found");
            }
            return new MerchantServer.Reply(200, image, "image/jpeg");
        });
        server.route("GET", "gdb/v2/api/merchant_products", request -> {
            String search = request.query.getOrDefault("search", "").trim().toLowerCase();
            JsonArray reply = new JsonArray();
            for (JsonElement element : server.array("gdbProducts")) {
                JsonObject product = element.getAsJsonObject();
                if (!search.isEmpty() && (product.get("name").getAsString().toLowerCase().contains(search)
                        || product.get("barcode").getAsString().equals(search))) {
                    reply.add(product);
                }
            }
            return MerchantServer.json(reply);
        });
    }

    /** The store's products in subcategory {@code subCategoryId} (any if empty) whose name contains {@code keywords}. */
    private JsonArray products(JsonObject store, String subCategoryId, String keywords) {
        JsonArray found = new JsonArray();
        for (JsonElement element : server.array("products")) {
            JsonObject product = element.getAsJsonObject();
            if (product.get("storeId").getAsString().equals(store.get("id").getAsString())
                    && (subCategoryId.isEmpty() || product.get("subcategoryId").getAsString().equals(subCategoryId))
                    && product.get("title").getAsString().toLowerCase().contains(keywords.trim().toLowerCase())) {
                found.add(product);
            }
        }
        return found;
    }

    /** The product of the first path parameter, if it belongs to the token's store. */
    private JsonObject product(MerchantServer.Request request) {
        JsonObject store = server.storeOf(request.token);
        if (store == null) {
            return null;
        }
        for (JsonElement product : products(store, "", "")) {
            if (product.getAsJsonObject().get("id").getAsString().equals(request.params[0])) {
                return product.getAsJsonObject();
            }
        }
        return null;
    }

    /** The category holding subcategory {@code id} and the subcategory, or null. */
    private JsonObject[] subCategory(String id) {
        for (JsonElement category : server.array("categories")) {
            for (JsonElement sub : category.getAsJsonObject().getAsJsonArray("subCategories")) {
                if (sub.getAsJsonObject().get("subCategoryId").getAsString().equals(id)) {
                    return new JsonObject[]{category.getAsJsonObject(), sub.getAsJsonObject()};
                }
            }
        }
        return null;
    }

    /** Whether an added or edited product has a name, a known subcategory, and prices above zero with sale not above MRP. */
    private boolean valid(JsonObject body) {
        double sell = number(body, "sellPrice"), mrp = number(body, "mrp");
        return !body.get("title").getAsString().trim().isEmpty() && subCategory(body.get("subcategoryId").getAsString()) != null
                && sell > 0 && mrp > 0 && sell <= mrp;
    }

    private static double number(JsonObject body, String key) {
        try {
            return body.get(key).getAsDouble();
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    /** The product as the app reads it; sale dates as dd-MM-yyyy, deleted when not available. */
    private JsonObject view(JsonObject product) {
        JsonObject[] place = subCategory(product.get("subcategoryId").getAsString());
        JsonObject view = new JsonObject();
        view.add("productId", product.get("id"));
        view.add("productName", product.get("title"));
        view.add("productUnit", product.get("unit"));
        view.add("productImage", product.get("imgUrl"));
        view.add("onSale", product.get("onSale"));
        view.add("dealPrice", product.get("dealPrice"));
        view.add("price", product.get("sellPrice"));
        view.add("mrp", product.get("mrp"));
        view.addProperty("saleStartDate", shown(product.get("saleStartDate").getAsString()));
        view.addProperty("saleEndDate", shown(product.get("saleEndDate").getAsString()));
        view.addProperty("deleted", !product.get("active").getAsBoolean());
        view.add("productCategory", place[0].get("categoryDescription"));
        view.add("productSubCategory", place[1].get("subCategoryDescription"));
        view.add("productCategoryId", place[0].get("categoryId"));
        view.add("productSubCategoryId", place[1].get("subCategoryId"));
        view.add("barcode", product.get("barcode"));
        return view;
    }

    private static String shown(String stored) {
        return stored.isEmpty() ? "" : LocalDateTime.parse(stored, STORED).format(SHOWN);
    }

    /** The token's store's products on a deal that has not ended, whose name contains {@code keywords}. */
    private MerchantServer.Reply offers(MerchantServer.Request request, String keywords) {
        JsonObject store = server.storeOf(request.token);
        if (store == null) {
            return MerchantServer.status(401, "Unauthorized");
        }
        JsonArray reply = new JsonArray();
        for (JsonElement element : products(store, "", keywords)) {
            JsonObject product = element.getAsJsonObject();
            if (product.get("onSale").getAsBoolean()
                    && !LocalDateTime.parse(product.get("saleEndDate").getAsString(), STORED).isBefore(LocalDateTime.now())) {
                reply.add(view(product));
            }
        }
        return MerchantServer.json(reply);
    }

    /** The file name and content of multipart part {@code name}, or null. */
    private static byte[][] part(MerchantServer.Request request, String name) {
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(request.contentType));
        if (!boundary.find()) {
            return null;
        }
        String body = new String(request.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split(Pattern.quote("--" + boundary.group(1)))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0 || !part.substring(0, split).contains("name=\"" + name + "\"")) {
                continue;
            }
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, split));
            String content = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            return new byte[][]{(file.find() ? file.group(1) : "").getBytes(StandardCharsets.ISO_8859_1),
                    content.getBytes(StandardCharsets.ISO_8859_1)};
        }
        return null;
    }
}
