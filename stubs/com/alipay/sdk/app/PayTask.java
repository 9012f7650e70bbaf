// Stand-in for the unserved Alipay SDK (com.alipay.sdk): only the members this app calls, written from its callers.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Pays a signed order string. No Alipay account or app is here, so every payment answers unpaid
 * (resultStatus "4000"); only a test's own call of answerPaidForTest makes it answer paid ("9000").
 */
public class PayTask {
    private static boolean paidForTest;

    public PayTask(Activity activity) {
    }

    /** For tests only: whether later payments answer paid. */
    public static void answerPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        boolean paid = paidForTest && orderInfo != null && !orderInfo.isEmpty();
        result.put("resultStatus", paid ? "9000" : "4000");
        result.put("memo", paid ? "" : "支付未完成");
        return result;
    }
}
