// Stand-in for the app's HTTP backend (not in the tree): a small in-process replacement of its API.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** Houses to rent and to buy (seed backend/seed/renting.json): the paged lists and a house's detail. */
final class RentingApi {
    private RentingApi() {
    }

    static void register(Backend b) {
        JsonArray houses = b.seed("renting").getAsJsonArray("houses");

        // The site's houses, only those of typeValue when sent, only the quality ones when quality=true.
        b.route("GET", "/mi/house/resources/list.json", req -> {
            String type = req.param("typeValue");
            boolean quality = Boolean.parseBoolean(req.param("quality"));
            List<JsonElement> found = new ArrayList<>();
            for (JsonElement e : houses) {
                JsonObject h = e.getAsJsonObject();
                if (h.get("siteId").getAsInt() == req.intParam("siteId", 0)
                        && (type == null || type.equals(h.get("typeValue").getAsString()))
                        && (!quality || h.get("quality").getAsBoolean())) {
                    found.add(h);
                }
            }
            return Backend.ok(Backend.page(found, req));
        });

        b.route("GET", "/mi/house/resources/detail/{id}.json", req -> {
            for (JsonElement e : houses) {
                if (e.getAsJsonObject().get("id").getAsString().equals(req.pathVar("id"))) {
                    return Backend.ok(e);
                }
            }
            return Backend.fail(1002, "房源不存在");
        });
    }
}
