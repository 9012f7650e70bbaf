// Stand-in for the app's HTTP backend (not in the tree): a small in-process replacement of its API.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Health: the customer's own and family health data, the evaluation history and the health reports of
 * one family member (seed backend/seed/health.json; each table keyed by customer id, the user first in a family).
 */
final class HealthApi {
    private HealthApi() {
    }

    static void register(Backend b) {
        JsonObject seed = b.seed("health");

        b.userRoute("GET", "/mc/own/and/family/health/data.json", (req, customer) -> Backend.ok(rows(seed, "families", customer)));

        b.userRoute("GET", "/mc/assessment/list.json", (req, customer) -> Backend.ok(Backend.page(rows(seed, "assessments", customer), req)));

        // Only members of the token's own family: anyone else's reports come back as an empty page.
        b.userRoute("GET", "/mc/physicalExamination/list.json", (req, customer) -> {
            String member = req.param("customerId");
            boolean inFamily = rows(seed, "families", customer).stream()
                    .anyMatch(m -> m.getAsJsonObject().get("customerId").getAsString().equals(member));
            return Backend.ok(Backend.page(inFamily ? rows(seed, "reports", member) : new ArrayList<>(), req));
        });
    }

    private static List<JsonElement> rows(JsonObject seed, String table, Object key) {
        List<JsonElement> rows = new ArrayList<>();
        JsonArray array = seed.getAsJsonObject(table).getAsJsonArray(String.valueOf(key));
        if (array != null) array.forEach(rows::add);
        return rows;
    }
}
