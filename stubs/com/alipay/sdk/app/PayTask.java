// Stand-in for the unserved Alipay SDK (com.alipay.sdk): only the members this app calls, written from its callers.
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Pays a signed order string. No Alipay account or app is here, so every payment answers unpaid
 * (resultStatus "4000"); only a test's own call of answerPaidForTest makes it answer paid ("9000").
 * A paid answer first tells the order's notify_url its out_trade_no, as Alipay's server does.
 */
public class PayTask {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static boolean paidForTest;

    /**
     * The activity is ignored here; Alipay's PayTask uses it to open the payment page.
     */
    public PayTask(Activity activity) {
    }

    /** For tests only: whether later payments answer paid. */
    public static void answerPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        boolean paid = paidForTest && orderInfo != null && !orderInfo.isEmpty();
        if (paid) notifyPaid(orderInfo);
        result.put("resultStatus", paid ? "9000" : "4000");
        result.put("memo", paid ? "" : "支付未完成");
        return result;
    }

    /** Posts the order's out_trade_no to its notify_url; a notice that does not arrive leaves the order as it was. */
    private static void notifyPaid(String orderInfo) {
        Map<String, String> fields = new HashMap<>();
        try {
            for (String pair : orderInfo.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
            String url = fields.get("notify_url"), number = fields.get("out_trade_no");
            if (url == null || number == null) return;
            // Only out_trade_no is sent; Alipay's own notice also carries fields such as
            // trade_status and sign.
            CLIENT.newCall(new Request.Builder().url(url).post(new FormBody.Builder().add("out_trade_no", number).build()).build())
                    .execute().close();
        } catch (IOException e) {
            // Alipay's server would try the notice again later; nothing here does.
        }
    }
}
