// Stand-in for the app's HTTP backend (not in the tree): a small in-process replacement of its API.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Smart devices (seed backend/seed/device.json): each customer's watch, the cameras they bound and the
 * cameras shared with them. Renames, unbinds, shares and cancels change what the list calls answer next.
 */
final class DeviceApi {
    private DeviceApi() {
    }

    static void register(Backend b) {
        JsonObject seed = b.seed("device");
        JsonArray cameras = seed.getAsJsonArray("cameras");
        JsonArray shares = seed.getAsJsonArray("shares");

        b.route("GET", "/mc/device/list.json", req -> {
            Long me = b.customer(req);
            if (me == null) return Backend.tokenInvalid();
            if (account(seed, me) == null) return Backend.fail(1002, "未开通智能设备服务");
            List<Map<String, Object>> list = new ArrayList<>();
            for (JsonObject c : visible(cameras, shares, me)) {
                Map<String, Object> dto = new LinkedHashMap<>();
                dto.put("deviceId", deviceId(c));
                dto.put("name", c.get("name").getAsString());
                dto.put("hardwareId", c.get("cameraId").getAsLong());
                dto.put("whetherAdmin", c.get("owner").getAsLong() == me);
                dto.put("data", c.get("data"));
                list.add(dto);
            }
            Map<String, Object> watch = new LinkedHashMap<>();
            watch.put("hardwareId", 0);
            watch.put("remainingPower", -1);
            for (JsonObject w : objects(seed.getAsJsonArray("watches"))) {
                if (w.get("customerId").getAsLong() == me) {
                    watch.put("hardwareId", w.get("hardwareId").getAsLong());
                    watch.put("remainingPower", w.get("remainingPower").getAsInt());
                }
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("cameraBinding", !list.isEmpty());
            data.put("watchData", watch);
            data.put("cameraListDtoList", list);
            return Backend.ok(data);
        });

        b.route("GET", "/mc/camera/detail.json", req -> {
            Long me = b.customer(req);
            if (me == null) return Backend.tokenInvalid();
            for (JsonObject c : visible(cameras, shares, me)) {
                if (deviceId(c).equals(req.param("deviceId"))) {
                    Map<String, Object> detail = new LinkedHashMap<>();
                    detail.put("shareCameraNumber", sharesOf(shares, deviceId(c)).size());
                    detail.put("name", c.get("name").getAsString());
                    detail.put("cameraId", c.get("cameraId").getAsLong());
                    detail.put("data", c.get("data"));
                    return Backend.ok(detail);
                }
            }
            return Backend.fail(1004, "设备不存在");
        });

        b.route("PUT", "/mc/camera/name.json", req -> {
            Long me = b.customer(req);
            if (me == null) return Backend.tokenInvalid();
            for (JsonObject c : objects(cameras)) {
                if (c.get("cameraId").getAsLong() == req.longParam("cameraId", 0) && c.get("owner").getAsLong() == me) {
                    c.addProperty("name", req.param("name"));
                    return Backend.ok(null);
                }
            }
            return Backend.fail(1004, "设备不存在");
        });

        b.route("DELETE", "/mc/camera/remove.json", req -> {
            Long me = b.customer(req);
            if (me == null) return Backend.tokenInvalid();
            String id = req.param("deviceId");
            JsonObject c = owned(cameras, id, me);
            if (c != null) {
                cameras.remove(c);
                for (JsonObject s : sharesOf(shares, id)) shares.remove(s);
                return Backend.ok(null);
            }
            for (JsonObject s : sharesOf(shares, id)) {
                if (s.get("customerId").getAsLong() == me) {
                    shares.remove(s);
                    return Backend.ok(null);
                }
            }
            return Backend.fail(1004, "设备不存在");
        });

        b.route("GET", "/mc/camera/share/list.json", req -> {
            Long me = b.customer(req);
            if (me == null) return Backend.tokenInvalid();
            String id = req.param("deviceId");
            if (owned(cameras, id, me) == null) return Backend.fail(1004, "设备不存在");
            List<Map<String, Object>> list = new ArrayList<>();
            for (JsonObject s : sharesOf(shares, id)) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("customerId", s.get("customerId").getAsLong());
                row.put("deviceId", id);
                row.put("account", account(seed, s.get("customerId").getAsLong()));
                list.add(row);
            }
            return Backend.ok(list);
        });

        b.route("DELETE", "/mc/camera/share/cancel.json", req -> {
            Long me = b.customer(req);
            if (me == null) return Backend.tokenInvalid();
            String id = req.param("deviceId");
            if (owned(cameras, id, me) != null) {
                for (JsonObject s : sharesOf(shares, id)) {
                    if (s.get("customerId").getAsLong() == req.longParam("customerId", 0)) {
                        shares.remove(s);
                        return Backend.ok(null);
                    }
                }
            }
            return Backend.fail(1004, "分享不存在");
        });

        b.route("POST", "/mc/camera/share/add.json", req -> {
            Long me = b.customer(req);
            if (me == null) return Backend.tokenInvalid();
            String id = req.param("deviceId");
            if (owned(cameras, id, me) == null) return Backend.fail(1004, "设备不存在");
            Long to = null;
            for (JsonObject a : objects(seed.getAsJsonArray("accounts"))) {
                if (a.get("account").getAsString().equals(req.param("shareAccount"))) to = a.get("customerId").getAsLong();
            }
            if (to == null) return Backend.fail(1004, "该账号不存在");
            if (to.equals(me)) return Backend.fail(1005, "不能分享给自己");
            for (JsonObject s : sharesOf(shares, id)) {
                if (s.get("customerId").getAsLong() == to) return Backend.fail(1006, "已分享给该账号");
            }
            JsonObject share = new JsonObject();
            share.addProperty("deviceId", id);
            share.addProperty("channelId", req.intParam("channelId", 0));
            share.addProperty("customerId", to);
            shares.add(share);
            return Backend.ok(null);
        });
    }

    private static List<JsonObject> objects(JsonArray array) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : array) out.add(e.getAsJsonObject());
        return out;
    }

    private static String deviceId(JsonObject camera) {
        return camera.getAsJsonObject("data").get("deviceId").getAsString();
    }

    private static String account(JsonObject seed, long customerId) {
        for (JsonObject a : objects(seed.getAsJsonArray("accounts"))) {
            if (a.get("customerId").getAsLong() == customerId) return a.get("account").getAsString();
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
            if (deviceId(c).equals(deviceId) && c.get("owner").getAsLong() == me) return c;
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
            for (JsonObject s : sharesOf(shares, deviceId(c))) {
                if (s.get("customerId").getAsLong() == me) out.add(c);
            }
        }
        return out;
    }
}
