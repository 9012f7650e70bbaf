// Stand-in for the app's HTTP backend (not in the tree): a small in-process replacement of its API.
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/** Nearby merchants by type and site, page by page (seed merchant.json). */
final class MerchantApi {
    private MerchantApi() {
    }

    static void register(Backend b) {
        JsonObject seed = b.seed("merchant");

        // The app sends siteId 0 when no site is stored: then the merchants of every site.
        b.route("GET", "/mi/merchant/list.json", req -> {
            String type = String.valueOf(req.param("typeId"));
            if (!seed.getAsJsonArray("types").contains(new JsonPrimitive(type))) return Backend.fail(1004, "商户类型不存在");
            int site = req.intParam("siteId", 0);
            return Backend.ok(Backend.page(HomeServiceApi.rows(seed, "merchants", r -> r.get("typeId").getAsString().equals(type)
                    && (site == 0 || r.get("siteId").getAsInt() == site), req.param("fields")), req));
        });
    }
}
