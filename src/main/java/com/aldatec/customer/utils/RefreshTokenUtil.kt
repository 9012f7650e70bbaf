/*
 * Posts the refresh token through OkGo and parses the reply into CommonObjCallBack<TokenBean>. On
 * ResponseConfig.SUCCESS it saves both tokens under the keys that LoginHelper and the tests read.
 */
package com.aldatec.customer.utils

import android.content.Context
import com.aldatec.customer.GlobalApi
import com.aldatec.customer.entity.CommonObjCallBack
import com.aldatec.customer.entity.TokenBean
import com.aldatec.customer.network.ResponseConfig
import com.google.gson.reflect.TypeToken
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response

object RefreshTokenUtil {
    /** Trades the refresh token for a new token pair and stores it. */
    fun refreshToken(context: Context, refreshToken: String?) {
        OkGo.post<String>(GlobalApi.refreshToken)
            .params("refresh_token", refreshToken)
            .execute(object : StringCallback() {
                // Runs when the reply arrives, after refreshToken has returned. Only onSuccess is
                // overridden, and any other response code leaves the stored tokens as they were.
                override fun onSuccess(response: Response<String>?) {
                    val result = JsonUtil.fromJson<CommonObjCallBack<TokenBean>>(response?.body(),
                        object : TypeToken<CommonObjCallBack<TokenBean>>() {}.type)
                    if (result.responseCode == ResponseConfig.SUCCESS) {
                        storeTokens(context, result.data)
                    }
                }
            })
    }

    /**
     * Overwrites both keys; the access token goes under "tokentest", which isLogin checks.
     */
    fun storeTokens(context: Context, tokens: TokenBean) {
        AppSharePreferenceMgr.put(context, "tokentest", tokens.accessToken)
        AppSharePreferenceMgr.put(context, "current_refresh_token", tokens.refreshToken)
    }
}
