// Stand-in for the app's HTTP backend (not in the tree): a small in-process replacement of its API.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The house butler: categories of a site, a customer's service records and one record's detail (seed butler.json). */
final class ButlerApi {
    private ButlerApi() {
    }

    static void register(Backend b) {
        JsonObject seed = b.seed("butler");

        b.route("GET", "/mi/online/platinum/stewardship/type/list.json", req -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (JsonElement e : seed.getAsJsonArray("categories")) {
                JsonObject c = e.getAsJsonObject();
                if (c.get("siteId").getAsInt() == req.intParam("siteId", 0)) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("id", c.get("id").getAsLong());
                    m.put("name", c.get("name").getAsString());
                    list.add(m);
                }
            }
            return Backend.ok(list);
        });

        // The customer's records, newest first, with only the fields asked for.
        b.userRoute("GET", "/mc/online/platinum/stewardship/service/records.json", (req, customer) -> {
            String fields = req.param("fields") == null ? "id,content,number,status,createTime" : req.param("fields");
            List<JsonObject> mine = new ArrayList<>();
            for (JsonElement e : seed.getAsJsonArray("records")) {
                if (e.getAsJsonObject().get("customerId").getAsLong() == customer) mine.add(e.getAsJsonObject());
            }
            mine.sort(Comparator.comparingLong((JsonObject r) -> r.get("createTime").getAsLong()).reversed());
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject r : mine) {
                JsonObject row = new JsonObject();
                for (String f : fields.split(",")) {
                    if (r.has(f.trim())) row.add(f.trim(), r.get(f.trim()));
                }
                rows.add(row);
            }
            return Backend.ok(Backend.page(rows, req));
        });

        b.userRoute("GET", "/mc/online/repair/detail.json", (req, customer) -> {
            for (JsonElement e : seed.getAsJsonArray("records")) {
                JsonObject r = e.getAsJsonObject();
                if (r.get("id").getAsLong() == req.longParam("id", 0) && r.get("customerId").getAsLong() == customer) {
                    Map<String, Object> info = new LinkedHashMap<>();
                    info.put("status", r.get("status"));
                    info.put("number", r.get("number"));
                    info.put("content", r.get("content"));
                    info.put("time", r.get("createTime"));
                    info.put("images", r.has("images") ? r.get("images") : new JsonArray());
                    Map<String, Object> data = new LinkedHashMap<>();
                    data.put("baseInfo", info);
                    data.put("process", r.has("process") ? r.get("process") : new JsonArray());
                    return Backend.ok(data);
                }
            }
            return Backend.fail(1002, "记录不存在");
        });
    }
}
