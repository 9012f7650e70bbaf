// Stand-in for the app's HTTP backend (not in the tree): a small in-process replacement of its API.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/** Bus tickets: timetable, line detail, buying, payment parameters, orders (seed backend/seed/ticket.json). */
final class TicketApi {
    private static final String[] LINE_FIELDS = {"midwayLineId", "recordId", "startSite", "endSite", "price", "remainTicket"};
    private static final String[] DETAIL_FIELDS = {"startSite", "endSite", "survey", "startLocation", "endLocation",
            "startSiteImages", "endSiteImages"};
    private static final String[] ORDER_FIELDS = {"buyer", "phone", "payWay", "totalPrice", "count", "searNumber", "code"};

    private TicketApi() {
    }

    static void register(Backend b) {
        JsonObject seed = b.seed("ticket");
        JsonArray lines = seed.getAsJsonArray("lines");
        JsonArray orders = seed.getAsJsonArray("orders");
        Random random = new Random();

        b.route("GET", "/mi/ticket/schedule/list.json", req -> {
            Map<String, JsonObject> days = new LinkedHashMap<>();
            for (JsonElement e : lines) {
                JsonObject line = e.getAsJsonObject();
                String date = line.get("rideTime").getAsString().substring(0, 10);
                JsonObject day = days.computeIfAbsent(date, d -> {
                    JsonObject o = new JsonObject();
                    o.addProperty("date", d);
                    o.add("midwayLines", new JsonArray());
                    return o;
                });
                JsonObject item = copy(line, LINE_FIELDS);
                item.addProperty("rideTime", millis(line.get("rideTime")));
                day.getAsJsonArray("midwayLines").add(item);
            }
            return Backend.ok(Backend.page(new ArrayList<>(days.values()), req));
        });

        b.route("GET", "/mi/ticket/detail.json", req -> {
            JsonObject line = line(lines, req);
            return line == null ? Backend.fail(1016, "班次不存在") : Backend.ok(lineDetail(line, "price", "remainTicket"));
        });

        b.route("GET", "/mc/ticket/buy.json", req -> {
            Long customer = b.customer(req);
            if (customer == null) return Backend.tokenInvalid();
            JsonObject line = line(lines, req);
            int count = req.intParam("count", 0);
            if (line == null) return Backend.fail(1016, "班次不存在");
            int remain = line.get("remainTicket").getAsInt();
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
            order.addProperty("orderTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new java.util.Date()));
            order.addProperty("status", "Unpaid");
            orders.add(order);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("number", order.get("number").getAsString());
            return Backend.ok(data);
        });

        b.route("GET", "/mc/ticket/pay/weixin.json", req -> payParams(b, orders, req, "微信支付", o -> {
            Map<String, Object> p = new LinkedHashMap<>();
            p.put("appId", seed.get("wxAppId").getAsString());
            p.put("partnerId", "1900000109");
            p.put("prepayId", "wx" + o.get("number").getAsString());
            p.put("nonceStr", Long.toHexString(random.nextLong()));
            p.put("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
            p.put("packageValue", "Sign=WXPay");
            p.put("sign", Integer.toHexString(p.hashCode()));
            return p;
        }));

        b.route("GET", "/mc/ticket/pay/alipay.json", req -> payParams(b, orders, req, "支付宝", o -> {
            Map<String, Object> p = new LinkedHashMap<>();
            p.put("orderInfo", "out_trade_no=" + o.get("number").getAsString() + "&total_amount="
                    + o.get("totalPrice").getAsString() + "&subject=车票");
            return p;
        }));

        b.route("GET", "/mc/ticket/order/detail.json", req -> {
            Long customer = b.customer(req);
            if (customer == null) return Backend.tokenInvalid();
            String orderId = req.param("orderId"), number = req.param("number");
            for (JsonElement e : orders) {
                JsonObject o = e.getAsJsonObject();
                boolean match = orderId != null && !orderId.isEmpty() ? o.get("orderId").getAsString().equals(orderId)
                        : o.get("number").getAsString().equals(number);
                if (match && o.get("customerId").getAsLong() == customer) {
                    JsonObject detail = lineDetail(lineOf(lines, o));
                    for (String f : ORDER_FIELDS) detail.add(f, o.get(f));
                    detail.addProperty("orderTime", millis(o.get("orderTime")));
                    return Backend.ok(detail);
                }
            }
            return Backend.fail(1016, "订单不存在");
        });

        b.route("GET", "/mc/ticket/my/list.json", req -> {
            Long customer = b.customer(req);
            return customer == null ? Backend.tokenInvalid() : Backend.ok(myTickets(lines, orders, customer, true));
        });

        b.route("GET", "/mc/ticket/my/invalid/list.json", req -> {
            Long customer = b.customer(req);
            return customer == null ? Backend.tokenInvalid()
                    : Backend.ok(Backend.page(myTickets(lines, orders, customer, false), req));
        });
    }

    /** The customer's paid tickets: still to be checked (valid) or checked / refunded (invalid). */
    private static List<JsonObject> myTickets(JsonArray lines, JsonArray orders, long customer, boolean valid)
            throws ParseException {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : orders) {
            JsonObject o = e.getAsJsonObject();
            String status = o.get("status").getAsString();
            if (o.get("customerId").getAsLong() != customer || status.equals("Unpaid")
                    || status.equals("Wait_Check") != valid) continue;
            JsonObject line = lineOf(lines, o);
            JsonObject t = copy(line, "startSite", "endSite");
            t.addProperty("rideTime", millis(line.get("rideTime")));
            for (String f : new String[]{"orderId", "status", "count"}) t.add(f, o.get(f));
            out.add(t);
        }
        return out;
    }

    private interface Params {
        Map<String, Object> of(JsonObject order);
    }

    /** The payment parameters of the customer's unpaid order "number", recording the chosen way. */
    private static Object payParams(Backend b, JsonArray orders, Request req, String way, Params params) {
        Long customer = b.customer(req);
        if (customer == null) return Backend.tokenInvalid();
        for (JsonElement e : orders) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("number").getAsString().equals(req.param("number")) && o.get("customerId").getAsLong() == customer) {
                if (!o.get("status").getAsString().equals("Unpaid")) return Backend.fail(1018, "订单已支付");
                o.addProperty("payWay", way);
                return Backend.ok(params.of(o));
            }
        }
        return Backend.fail(1016, "订单不存在");
    }

    private static JsonObject line(JsonArray lines, Request req) {
        for (JsonElement e : lines) {
            JsonObject l = e.getAsJsonObject();
            if (l.get("midwayLineId").getAsLong() == req.longParam("midWayId", -1)
                    && l.get("recordId").getAsLong() == req.longParam("scheduleRecordId", -1)) return l;
        }
        return null;
    }

    private static JsonObject lineOf(JsonArray lines, JsonObject order) {
        for (JsonElement e : lines) {
            JsonObject l = e.getAsJsonObject();
            if (l.get("recordId").equals(order.get("recordId")) && l.get("midwayLineId").equals(order.get("midwayLineId"))) return l;
        }
        throw new IllegalStateException("order without line");
    }

    private static JsonObject lineDetail(JsonObject line, String... more) throws ParseException {
        JsonObject d = copy(line, DETAIL_FIELDS);
        for (String f : more) d.add(f, line.get(f));
        d.addProperty("rideTime", millis(line.get("rideTime")));
        return d;
    }

    private static JsonObject copy(JsonObject from, String... fields) {
        JsonObject to = new JsonObject();
        for (String f : fields) to.add(f, from.get(f));
        return to;
    }

    private static long millis(JsonElement time) throws ParseException {
        String t = time.getAsString();
        return new SimpleDateFormat(t.length() > 16 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd HH:mm", Locale.ROOT).parse(t).getTime();
    }
}
