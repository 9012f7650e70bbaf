// Stand-in for the app's HTTP backend (not in the tree): a small in-process replacement of its API.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/** Banners, addresses and the home services: categories, lists, details and orders (seed homeservice.json). */
final class HomeServiceApi {
    private HomeServiceApi() {
    }

    static void register(Backend b) {
        JsonObject seed = b.seed("homeservice");
        List<Map<String, Object>> orders = new ArrayList<>();

        b.route("GET", "/mi/banner/list.json", req -> Backend.ok(rows(seed, "banners",
                r -> r.get("siteId").getAsInt() == req.intParam("siteId", 0)
                        && r.get("position").getAsString().equals(req.param("position")), "")));

        b.userRoute("GET", "/mc/address/list.json", (req, customer) -> {
            return Backend.ok(rows(seed, "addresses", r -> r.get("customerId").getAsLong() == customer, req.param("fields")));
        });

        b.route("GET", "/mi/toHomeService/type/list.json", req -> Backend.ok(rows(seed, "types", r -> true, "")));

        // A guest sends an empty token; a token that is sent must still be valid.
        b.route("GET", "/mi/toHomeService/type/list/selected/services.json", req -> {
            String token = req.param("access_token");
            if (token != null && !token.isEmpty() && b.customer(req) == null) return Backend.tokenInvalid();
            return Backend.ok(Backend.page(rows(seed, "services", r -> r.get("selected").getAsBoolean(), ""), req));
        });

        b.route("GET", "/mi/toHomeService/list.json", req -> Backend.ok(Backend.page(rows(seed, "services",
                r -> r.get("typeId").getAsLong() == req.longParam("typeId", 0), req.param("fields")), req)));

        b.route("GET", "/mi/toHomeService/detail.json", req -> {
            JsonObject s = find(seed, "services", "id", req.longParam("id", 0));
            if (s == null) return Backend.fail(1004, "服务不存在");
            JsonObject detail = s.deepCopy();
            JsonObject image = new JsonObject();
            image.addProperty("fileId", s.get("id").getAsInt());
            image.add("path", s.get("imagePath"));
            image.add("thumbImage", s.get("imagePath"));
            JsonArray images = new JsonArray();
            if (s.has("imagePath")) images.add(image); // a service without a picture has no images
            detail.add("image", images);
            return Backend.ok(detail);
        });

        b.userRoute("POST", "/mc/toHomeService/order/add.json", (req, customer) -> {
            JsonObject address = find(seed, "addresses", "id", req.longParam("addressId", 0));
            if (address == null || address.get("customerId").getAsLong() != customer) return Backend.fail(1002, "请确认地址");
            if (find(seed, "services", "id", req.longParam("id", 0)) == null) return Backend.fail(1004, "服务不存在");
            String date = req.param("serviceDate");
            if (date == null || !date.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d0")) return Backend.fail(1002, "请选择上门服务时间");
            for (Map<String, Object> o : orders) {
                if (o.get("customerId").equals(customer) && o.get("serviceId").equals(req.param("id")) && o.get("serviceDate").equals(date)) {
                    return Backend.fail(1006, "该时间已预约此服务");
                }
            }
            Map<String, Object> order = new LinkedHashMap<>();
            order.put("orderId", orders.size() + 1);
            order.put("customerId", customer);
            order.put("serviceId", req.param("id"));
            order.put("addressId", address.get("id").getAsInt());
            order.put("serviceDate", date);
            order.put("remark", req.param("remark"));
            orders.add(order);
            return Backend.ok(order);
        });
    }

    /** The rows of seed[key] that pass, each cut to the comma-separated fields (all when fields is empty). */
    static List<JsonObject> rows(JsonObject seed, String key, Predicate<JsonObject> keep, String fields) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray(key)) {
            JsonObject row = e.getAsJsonObject();
            if (!keep.test(row)) continue;
            if (fields == null || fields.isEmpty()) {
                out.add(row);
                continue;
            }
            JsonObject cut = new JsonObject();
            for (String f : fields.split(",")) {
                if (row.has(f)) cut.add(f, row.get(f));
            }
            out.add(cut);
        }
        return out;
    }

    static JsonObject find(JsonObject seed, String key, String idField, long id) {
        List<JsonObject> found = rows(seed, key, r -> r.get(idField).getAsLong() == id, "");
        return found.isEmpty() ? null : found.get(0);
    }
}
