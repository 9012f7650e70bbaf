/*
 * Signs in with phone and password through one POST under a loading dialog. On the success code
 * the token pair is stored through RefreshTokenUtil, propertyAuth goes to preferences under
 * GlobalConfig.propertyAuth, and the screen closes. Any other code shows the answer's message and
 * keeps the screen open.
 */
package com.aldatec.customer.ui.activity

import android.os.Bundle
import com.aldatec.customer.GlobalApi
import com.aldatec.customer.GlobalConfig
import com.aldatec.customer.R
import com.aldatec.customer.base.BaseActivity
import com.aldatec.customer.entity.CommonObjCallBack
import com.aldatec.customer.entity.TokenBean
import com.aldatec.customer.network.ResponseConfig
import com.aldatec.customer.network.StringDialogCallBack
import com.aldatec.customer.utils.AppSharePreferenceMgr
import com.aldatec.customer.utils.JsonUtil
import com.aldatec.customer.utils.RefreshTokenUtil
import com.google.gson.reflect.TypeToken
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import kotlinx.android.synthetic.main.activity_login.*
import kotlinx.android.synthetic.main.layout_title_bar.*

/**
 * Sign-in: stores the token pair and whether the user is a certified resident, then closes.
 */
class LoginActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        tv_page_name.text = "登录"
        back_left.setOnClickListener { finish() }
        // Each tap starts its own request.
        btn_login.setOnClickListener { login() }
    }

    private fun login() {
        OkGo.post<String>(GlobalApi.login)
            .params("phone", edt_phone.text.toString())
            .params("password", edt_password.text.toString())
            .execute(object : StringDialogCallBack(this) {
                override fun onSuccess(response: Response<String>?) {
                    // The answer is read as a CommonObjCallBack of TokenBean; the TypeToken keeps
                    // the generic type for parsing.
                    val result = JsonUtil.fromJson<CommonObjCallBack<TokenBean>>(response?.body(),
                        object : TypeToken<CommonObjCallBack<TokenBean>>() {}.type)
                    if (result.responseCode == ResponseConfig.SUCCESS) {
                        // Tokens and propertyAuth are both stored before finish, so the screen the
                        // user returns to can read them.
                        RefreshTokenUtil.storeTokens(mContext, result.data)
                        AppSharePreferenceMgr.put(mContext, GlobalConfig.propertyAuth, result.data.propertyAuth)
                        finish()
                    } else {
                        showToast(result.message)
                    }
                }
            })
    }
}
