// Stand-in for the app's HTTP backend (not in the tree): a small in-process replacement of its API.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/** Bus tickets: timetable, line detail, buying, payment parameters, orders (seed backend/seed/ticket.json). */
final class TicketApi {
    private static final String SECONDS = "yyyy-MM-dd HH:mm:ss";

    private TicketApi() {
    }

    static void register(Backend b) {
        JsonObject seed = b.seed("ticket");
        JsonArray lines = seed.getAsJsonArray("lines"), orders = seed.getAsJsonArray("orders");
        Random random = new Random();

        // The timetable: one element per date with its lines, paged by date.
        b.route("GET", "/mi/ticket/schedule/list.json", req -> {
            Map<String, JsonObject> days = new LinkedHashMap<>();
            for (JsonElement e : lines) {
                JsonObject line = e.getAsJsonObject();
                JsonObject day = days.computeIfAbsent(line.get("rideTime").getAsString().substring(0, 10), d -> {
                    JsonObject o = new JsonObject();
                    o.addProperty("date", d);
                    o.add("midwayLines", new JsonArray());
                    return o;
                });
                day.getAsJsonArray("midwayLines").add(ride(line, "midwayLineId", "recordId", "price", "remainTicket"));
            }
            return Backend.ok(Backend.page(new ArrayList<>(days.values()), req));
        });

        b.route("GET", "/mi/ticket/detail.json", req -> {
            JsonObject line = find(lines, "midwayLineId", req.param("midWayId"), "recordId", req.param("scheduleRecordId"));
            return line == null ? Backend.fail(1016, "班次不存在") : Backend.ok(ride(line, "price", "remainTicket",
                    "survey", "startLocation", "endLocation", "startSiteImages", "endSiteImages"));
        });

        // Places an order of count tickets (seats numbered on from those sold), to be paid.
        b.userRoute("GET", "/mc/ticket/buy.json", (req, customer) -> {
            JsonObject line = find(lines, "midwayLineId", req.param("midWayId"), "recordId", req.param("scheduleRecordId"));
            if (line == null) return Backend.fail(1016, "班次不存在");
            int count = req.intParam("count", 0), remain = line.get("remainTicket").getAsInt();
            if (count < 1 || count > remain) return Backend.fail(1017, "余票不足");
            int sold = line.get("sold").getAsInt();
            JsonArray seats = new JsonArray();
            for (int i = 1; i <= count; i++) seats.add(String.valueOf(sold + i));
            line.addProperty("remainTicket", remain - count);
            line.addProperty("sold", sold + count);
            JsonObject order = new JsonObject();
            order.addProperty("orderId", String.valueOf(9001 + orders.size()));
            order.addProperty("number", "T" + (900001 + orders.size()));
            order.addProperty("customerId", customer);
            order.add("recordId", line.get("recordId"));
            order.add("midwayLineId", line.get("midwayLineId"));
            order.addProperty("buyer", req.param("buyer"));
            order.addProperty("phone", req.param("phone"));
            order.addProperty("count", count);
            order.add("searNumber", seats);
            order.addProperty("code", String.format(Locale.ROOT, "%08d", random.nextInt(100000000)));
            order.addProperty("payWay", "");
            order.addProperty("totalPrice", line.get("price").getAsBigDecimal().multiply(BigDecimal.valueOf(count)));
            order.addProperty("orderTime", new SimpleDateFormat(SECONDS, Locale.ROOT).format(new Date()));
            order.addProperty("status", "Unpaid");
            orders.add(order);
            return Backend.ok(Collections.singletonMap("number", order.get("number").getAsString()));
        });

        // Payment parameters of an unpaid order; the pay SDKs take them. Only Alipay's notice below confirms a payment.
        b.userRoute("GET", "/mc/ticket/pay/weixin.json", (req, customer) -> pay(orders, req, customer, o -> {
            Map<String, Object> p = new LinkedHashMap<>();
            p.put("appId", seed.get("wxAppId").getAsString());
            p.put("partnerId", "1900000109");
            p.put("prepayId", "wx" + o.get("number").getAsString());
            p.put("nonceStr", Long.toHexString(random.nextLong()));
            p.put("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
            p.put("packageValue", "Sign=WXPay");
            // The sign here is only the hex of this map's hashCode, unlike a real backend, which
            // signs these parameters with the merchant key under WeChat Pay's rules so that the
            // WeChat SDK can check them.
            p.put("sign", Integer.toHexString(p.hashCode()));
            return p;
        }));
        // This stub's orderInfo carries only the trade number, amount and notify URL, and is
        // unsigned. The order string that Alipay's app SDK takes also holds app_id, method, a
        // biz_content with the trade fields, and a sign.
        b.userRoute("GET", "/mc/ticket/pay/alipay.json", (req, customer) -> pay(orders, req, customer, o -> Collections.singletonMap(
                "orderInfo", "out_trade_no=" + o.get("number").getAsString() + "&total_amount=" + o.get("totalPrice")
                        + "&notify_url=" + URLEncoder.encode(b.baseUrl() + "/mc/ticket/pay/alipay/notify.json", "UTF-8"))));

        // Alipay's notice that an order is paid: the order waits to be checked, paid by Alipay.
        b.route("POST", "/mc/ticket/pay/alipay/notify.json", req -> {
            JsonObject o = find(orders, "number", req.param("out_trade_no"), "status", "Unpaid");
            if (o == null) return "fail";
            o.addProperty("payWay", "支付宝");
            o.addProperty("status", "Wait_Check");
            return "success";
        });

        // An order of the customer by orderId (from the list) or by number (after paying).
        b.userRoute("GET", "/mc/ticket/order/detail.json", (req, customer) -> {
            String orderId = req.param("orderId");
            JsonObject o = orderId == null || orderId.isEmpty() ? find(orders, "number", req.param("number"), "customerId", "" + customer)
                    : find(orders, "orderId", orderId, "customerId", "" + customer);
            if (o == null) return Backend.fail(1016, "订单不存在");
            JsonObject detail = ride(lineOf(lines, o), "survey", "startLocation", "endLocation", "startSiteImages", "endSiteImages");
            for (String f : new String[]{"buyer", "phone", "payWay", "totalPrice", "count", "searNumber", "code"}) detail.add(f, o.get(f));
            if (o.get("status").getAsString().equals("Unpaid")) detail.addProperty("code", "");
            detail.addProperty("orderTime", millis(o.get("orderTime").getAsString(), SECONDS));
            return Backend.ok(detail);
        });

        b.userRoute("GET", "/mc/ticket/my/list.json", (req, customer) -> Backend.ok(tickets(lines, orders, customer, true)));
        b.userRoute("GET", "/mc/ticket/my/invalid/list.json", (req, customer) -> Backend.ok(Backend.page(tickets(lines, orders, customer, false), req)));
    }

    /** The customer's paid tickets: still to be checked (valid) or checked / refunded (invalid). */
    private static List<JsonObject> tickets(JsonArray lines, JsonArray orders, long customer, boolean valid) throws ParseException {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : orders) {
            JsonObject o = e.getAsJsonObject();
            String status = o.get("status").getAsString();
            if (o.get("customerId").getAsLong() == customer && !status.equals("Unpaid") && status.equals("Wait_Check") == valid) {
                JsonObject t = ride(lineOf(lines, o));
                for (String f : new String[]{"orderId", "status", "count"}) t.add(f, o.get(f));
                out.add(t);
            }
        }
        return out;
    }

    private interface Params {
        Map<String, ?> of(JsonObject order) throws Exception;
    }

    private static Object pay(JsonArray orders, Request req, long customer, Params params) throws Exception {
        JsonObject o = find(orders, "number", req.param("number"), "customerId", "" + customer);
        if (o == null) return Backend.fail(1016, "订单不存在");
        if (!o.get("status").getAsString().equals("Unpaid")) return Backend.fail(1018, "订单已支付");
        return Backend.ok(params.of(o));
    }

    /** The first element whose two fields read as the two values. */
    private static JsonObject find(JsonArray all, String f1, String v1, String f2, String v2) {
        for (JsonElement e : all) {
            JsonObject o = e.getAsJsonObject();
            if (o.get(f1).getAsString().equals(v1) && o.get(f2).getAsString().equals(v2)) return o;
        }
        return null;
    }

    private static JsonObject lineOf(JsonArray lines, JsonObject order) {
        return find(lines, "midwayLineId", order.get("midwayLineId").getAsString(), "recordId", order.get("recordId").getAsString());
    }

    /** The line's stations and ride time, with the given fields. */
    private static JsonObject ride(JsonObject line, String... fields) throws ParseException {
        JsonObject to = new JsonObject();
        for (String f : fields) to.add(f, line.get(f));
        to.add("startSite", line.get("startSite"));
        to.add("endSite", line.get("endSite"));
        to.addProperty("rideTime", millis(line.get("rideTime").getAsString(), "yyyy-MM-dd HH:mm"));
        return to;
    }

    private static long millis(String time, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern, Locale.ROOT).parse(time).getTime();
    }
}
