// Stand-in for the app's HTTP backend (not in the tree): a small in-process replacement of its API.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/** Login, token refresh and the app's latest version (seed backend/seed/account.json). */
final class AccountApi {
    private AccountApi() {
    }

    static void register(Backend b) {
        JsonObject seed = b.seed("account");

        b.route("POST", "/mi/login.json", req -> {
            for (JsonElement e : seed.getAsJsonArray("customers")) {
                JsonObject c = e.getAsJsonObject();
                if (c.get("phone").getAsString().equals(req.param("phone"))
                        && c.get("password").getAsString().equals(req.param("password"))) {
                    long id = c.get("id").getAsLong();
                    Map<String, Object> data = new LinkedHashMap<>(b.issueTokens(id));
                    data.put("customerId", id);
                    data.put("propertyAuth", c.get("propertyAuth").getAsBoolean());
                    return Backend.ok(data);
                }
            }
            return Backend.fail(1005, "账号或密码错误");
        });

        b.route("POST", "/mi/token/refresh.json", req -> {
            Map<String, Object> pair = b.refreshTokens(req.param("refresh_token"));
            return pair == null ? Backend.tokenInvalid() : Backend.ok(pair);
        });

        b.route("GET", "/mi/app/update.json", req -> {
            JsonObject v = seed.getAsJsonObject("latestVersion");
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("latestVersion", v.get("name").getAsString());
            data.put("versionCode", v.get("code").getAsInt());
            data.put("downloadUrl", v.get("downloadUrl").getAsString());
            return Backend.ok(data);
        });
    }
}
