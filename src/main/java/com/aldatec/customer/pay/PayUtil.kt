/*
 * Both pay paths share payParams. It GETs the url with the token and order number under a loading
 * dialog, parses the answer's string map, and on the success code hands that map to the path's
 * block. Any other code, or a network error, posts not paid. The WeChat path fills a PayReq from
 * the map, and the Alipay path passes orderInfo to the SDK and counts only "9000" as paid.
 */
package com.aldatec.customer.pay

import android.app.Activity
import com.aldatec.customer.entity.CommonObjCallBack
import com.aldatec.customer.event.EventUtil
import com.aldatec.customer.event.SimpleEvent
import com.aldatec.customer.network.ResponseConfig
import com.aldatec.customer.network.StringDialogCallBack
import com.aldatec.customer.utils.JsonUtil
import com.alipay.sdk.app.PayTask
import com.google.gson.reflect.TypeToken
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * Pays an order: asks the backend for the order's payment parameters, hands them to the pay SDK and
 * posts the result as SimpleEvent type 8 (paid) or 9 (not paid).
 */
object PayUtil {

    fun payWeixin(url: String, orderNumber: String, token: String, activity: Activity) {
        // The keys read below must match those in the answer's map, and a missing key leaves that
        // field null.
        payParams(url, orderNumber, token, activity) {
            val req = PayReq()
            req.appId = it["appId"]
            req.partnerId = it["partnerId"]
            req.prepayId = it["prepayId"]
            req.nonceStr = it["nonceStr"]
            req.timeStamp = it["timeStamp"]
            req.packageValue = it["packageValue"]
            req.sign = it["sign"]
            // The api is created and registered with the appId from the answer before the request
            // is sent.
            val api = WXAPIFactory.createWXAPI(activity, req.appId)
            api.registerApp(req.appId)
            // A request WeChat takes is answered later to WeChat's own callback screen, which this
            // tree does not have; one it refuses (no WeChat app here) has paid nothing.
            if (!api.sendReq(req)) post(false)
        }
    }

    fun payAli(url: String, orderNumber: String, token: String, activity: Activity) {
        payParams(url, orderNumber, token, activity) {
            // Only resultStatus "9000" posts paid; any other status, including a missing one,
            // posts not paid.
            post(PayTask(activity).payV2(it["orderInfo"], true)["resultStatus"] == "9000")
        }
    }

    private fun payParams(url: String, number: String, token: String, activity: Activity, pay: (Map<String, String>) -> Unit) {
        OkGo.get<String>(url)
            .params("access_token", token)
            .params("number", number)
            .execute(object : StringDialogCallBack(activity) {
                override fun onSuccess(response: Response<String>?) {
                    val back = JsonUtil.fromJson<CommonObjCallBack<Map<String, String>>>(response?.body(),
                        object : TypeToken<CommonObjCallBack<Map<String, String>>>() {}.type)
                    // Any code other than SUCCESS posts not paid without reaching the pay SDK.
                    if (back.responseCode == ResponseConfig.SUCCESS) pay(back.data) else post(false)
                }

                override fun onError(response: Response<String>?) {
                    post(false)
                }
            })
    }

    private fun post(paid: Boolean) {
        // The second SimpleEvent argument is always 0 here.
        EventUtil.getInstance().post(SimpleEvent(if (paid) 8 else 9, 0))
    }
}
