// Stand-in for the app's HTTP backend (not in the tree): a small in-process replacement of its API.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Smart devices (seed backend/seed/device.json): each customer's watch, the cameras they bound and the
 * cameras shared with them. Saves, renames, unbinds, shares and cancels change what later calls answer.
 */
final class DeviceApi {
    private DeviceApi() {
    }

    static void register(Backend b) {
        JsonObject seed = b.seed("device");
        JsonArray cameras = seed.getAsJsonArray("cameras"), shares = seed.getAsJsonArray("shares");
        Map<Long, String> cloudTokens = new HashMap<>();

        b.userRoute("GET", "/mc/device/list.json", (req, me) -> {
            if (account(seed, me) == null) return Backend.fail(1002, "未开通智能设备服务");
            List<Object> list = new ArrayList<>();
            for (JsonObject c : visible(cameras, shares, me)) {
                list.add(map("deviceId", id(c), "name", c.get("name"), "hardwareId", c.get("cameraId"),
                        "whetherAdmin", c.get("owner").getAsLong() == me, "data", c.get("data")));
            }
            JsonObject w = watch(seed, me);
            return Backend.ok(map("cameraBinding", !list.isEmpty(), "cameraListDtoList", list, "watchData", w != null ? w
                    : map("hardwareId", 0, "remainingPower", -1)));
        });

        b.userRoute("GET", "/mc/camera/detail.json", (req, me) -> {
            for (JsonObject c : visible(cameras, shares, me)) {
                if (id(c).equals(req.param("deviceId"))) {
                    return Backend.ok(map("shareCameraNumber", sharesOf(shares, id(c)).size(), "name", c.get("name"),
                            "cameraId", c.get("cameraId"), "data", c.get("data")));
                }
            }
            return Backend.fail(1004, "设备不存在");
        });

        b.userRoute("PUT", "/mc/camera/name.json", (req, me) -> {
            for (JsonObject c : objects(cameras)) {
                if (c.get("cameraId").getAsLong() == req.longParam("cameraId", 0) && c.get("owner").getAsLong() == me) {
                    c.addProperty("name", req.param("name"));
                    return Backend.ok(null);
                }
            }
            return Backend.fail(1004, "设备不存在");
        });

        // The owner unbinds the camera and ends its shares; a customer it is shared with only leaves the share.
        b.userRoute("DELETE", "/mc/camera/remove.json", (req, me) -> {
            JsonObject c = owned(cameras, req.param("deviceId"), me);
            boolean done = c != null && cameras.remove(c);
            for (JsonObject s : sharesOf(shares, req.param("deviceId"))) {
                if (c != null || s.get("customerId").getAsLong() == me) done = shares.remove(s);
            }
            return done ? Backend.ok(null) : Backend.fail(1004, "设备不存在");
        });

        b.userRoute("GET", "/mc/camera/share/list.json", (req, me) -> {
            if (owned(cameras, req.param("deviceId"), me) == null) return Backend.fail(1004, "设备不存在");
            List<Object> list = new ArrayList<>();
            for (JsonObject s : sharesOf(shares, req.param("deviceId"))) {
                list.add(map("customerId", s.get("customerId"), "deviceId", s.get("deviceId"),
                        "account", account(seed, s.get("customerId").getAsLong())));
            }
            return Backend.ok(list);
        });

        b.userRoute("DELETE", "/mc/camera/share/cancel.json", (req, me) -> {
            if (owned(cameras, req.param("deviceId"), me) != null) {
                for (JsonObject s : sharesOf(shares, req.param("deviceId"))) {
                    if (s.get("customerId").getAsLong() == req.longParam("customerId", 0)) {
                        shares.remove(s);
                        return Backend.ok(null);
                    }
                }
            }
            return Backend.fail(1004, "分享不存在");
        });

        b.userRoute("POST", "/mc/camera/share/add.json", (req, me) -> {
            String deviceId = req.param("deviceId");
            if (owned(cameras, deviceId, me) == null) return Backend.fail(1004, "设备不存在");
            Long to = null;
            for (JsonObject a : objects(seed.getAsJsonArray("accounts"))) {
                if (a.get("account").getAsString().equals(req.param("shareAccount"))) to = a.get("customerId").getAsLong();
            }
            if (to == null) return Backend.fail(1004, "该账号不存在");
            if (to.equals(me)) return Backend.fail(1005, "不能分享给自己");
            for (JsonObject s : sharesOf(shares, deviceId)) {
                if (s.get("customerId").getAsLong() == to) return Backend.fail(1006, "已分享给该账号");
            }
            shares.add(json(map("deviceId", deviceId, "channelId", req.intParam("channelId", 0), "customerId", to)));
            return Backend.ok(null);
        });

        b.userRoute("GET", "/mc/family/interaction.json", (req, me) -> {
            List<Object> list = new ArrayList<>();
            for (JsonObject c : visible(cameras, shares, me)) list.add(map("name", c.get("name"), "data", c.get("data")));
            JsonObject w = watch(seed, me);
            return Backend.ok(map("cameraInfo", list, "familyLocation",
                    w == null ? "" : "https://api.example/mi/watch/" + w.get("hardwareId") + "/location.htm"));
        });

        b.userRoute("GET", "/mc/camera/token.json", (req, me) -> {
            return Backend.ok(map("verificationCamera",
                    cloudTokens.computeIfAbsent(me, k -> UUID.randomUUID().toString().replace("-", ""))));
        });

        b.userRoute("GET", "/mc/verification/camera.json", (req, me) -> {
            return Backend.ok(map("verificationCamera", boundByOther(cameras, req.param("deviceId"), me) == null));
        });

        // Binds a camera that has come on line: a new one is added, the customer's own one is renamed.
        b.userRoute("POST", "/mc/save/camera.json", (req, me) -> {
            String deviceId = req.param("deviceId"), name = req.param("name");
            if (boundByOther(cameras, deviceId, me) != null) return Backend.fail(1004, "该智能设备已经被其他用户绑定");
            JsonObject c = owned(cameras, deviceId, me);
            if (c == null) {
                long next = 1;
                for (JsonObject o : objects(cameras)) next = Math.max(next, o.get("cameraId").getAsLong() + 1);
                Object channel = map("channelId", 0, "channelName", name, "channelPicUrl", "", "csStatus", 0,
                        "alarmStatus", 0, "channelOnline", true);
                c = json(map("cameraId", next, "owner", me, "data", map("deviceId", deviceId, "deviceModel", "",
                        "ability", "", "status", "1", "channels", List.of(channel))));
                cameras.add(c);
            }
            c.addProperty("name", name);
            c.addProperty("code", req.param("code"));
            c.addProperty("wifi", req.param("wifi"));
            return Backend.ok(null);
        });
    }

    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) m.put((String) keyValues[i], keyValues[i + 1]);
        return m;
    }

    private static JsonObject json(Object o) {
        return JsonParser.parseString(new com.google.gson.Gson().toJson(o)).getAsJsonObject();
    }

    private static List<JsonObject> objects(JsonArray array) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : array) out.add(e.getAsJsonObject());
        return out;
    }

    private static String id(JsonObject camera) {
        return camera.getAsJsonObject("data").get("deviceId").getAsString();
    }

    private static String account(JsonObject seed, long customerId) {
        for (JsonObject a : objects(seed.getAsJsonArray("accounts"))) {
            if (a.get("customerId").getAsLong() == customerId) return a.get("account").getAsString();
        }
        return null;
    }

    private static JsonObject watch(JsonObject seed, long customerId) {
        for (JsonObject w : objects(seed.getAsJsonArray("watches"))) {
            if (w.get("customerId").getAsLong() == customerId) return w;
        }
        return null;
    }

    private static List<JsonObject> sharesOf(JsonArray shares, String deviceId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject s : objects(shares)) {
            if (s.get("deviceId").getAsString().equals(deviceId)) out.add(s);
        }
        return out;
    }

    private static JsonObject owned(JsonArray cameras, String deviceId, long me) {
        for (JsonObject c : objects(cameras)) {
            if (id(c).equals(deviceId) && c.get("owner").getAsLong() == me) return c;
        }
        return null;
    }

    private static JsonObject boundByOther(JsonArray cameras, String deviceId, long me) {
        for (JsonObject c : objects(cameras)) {
            if (id(c).equals(deviceId) && c.get("owner").getAsLong() != me) return c;
        }
        return null;
    }

    /** The customer's own cameras, then those shared with them. */
    private static List<JsonObject> visible(JsonArray cameras, JsonArray shares, long me) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : objects(cameras)) {
            if (c.get("owner").getAsLong() == me) out.add(c);
        }
        for (JsonObject c : objects(cameras)) {
            for (JsonObject s : sharesOf(shares, id(c))) {
                if (s.get("customerId").getAsLong() == me) out.add(c);
            }
        }
        return out;
    }
}
