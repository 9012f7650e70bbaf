/*
 * Screen for sharing a device with another account. It reads the device and channel ids from the
 * launching intent, and a tap on the top-right button posts them to GlobalApi.addShare along with
 * the typed account and the stored token. onCreate sets the layout before initView touches the
 * synthetic views, because those views only exist after inflation. The reply is parsed into a
 * DeviceBaseEntity: on ResponseConfig.SUCCESS the screen toasts and closes, and on any other code
 * it shows the server's message.
 */
package com.aldatec.customer.module.intelligent

import android.os.Bundle
import android.view.View
import com.google.gson.reflect.TypeToken
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.aldatec.customer.GlobalApi
import com.aldatec.customer.R
import com.aldatec.customer.base.BaseActivity
import com.aldatec.customer.entity.DeviceBaseEntity
import com.aldatec.customer.network.ResponseConfig
import com.aldatec.customer.network.StringDialogCallBack
import com.aldatec.customer.utils.AppSharePreferenceMgr
import com.aldatec.customer.utils.JsonUtil
import kotlinx.android.synthetic.main.activity_add_share.*

class AddShareActivity : BaseActivity() {
    private var deviceId = ""
    private var channelId = 0
    private lateinit var strToken:String
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_share)
        initBundleData()
        initView()
    }

    private fun initBundleData() {
        // Missing keys fall back to an empty id and channel 0, which are then sent as they are.
        deviceId = intent.extras.getString("deviceId","")
        channelId = intent.extras.getInt("channelId",0)
    }

    private fun initView() {
        back_left.setOnClickListener { finish() }
        tv_page_name.text = "添加分享设备"

        tv_top_right.text = "确定"

        tv_top_right.visibility = View.VISIBLE

        tv_top_right.setOnClickListener {

            // Only a non-empty account sends the request; an empty field just shows a prompt and
            // keeps the screen open.
            if(edt_share_account.text.toString().length>0){
                addShareDevice()
            }else{
                showToast("请输入对方的世外生活账号")
            }
        }
    }

    private fun addShareDevice() {

        // The token is read on every send, so a token stored after the screen opened is still
        // used; this assignment also initializes the lateinit field before its only use.
        strToken = AppSharePreferenceMgr.get(mContext, "tokentest", "") as String
        OkGo.post<String>(GlobalApi.addShare)
                .params("access_token",strToken)
                .params("deviceId",deviceId)
                .params("channelId",channelId)
                .params("shareAccount",edt_share_account.text.toString())
                .execute(object :StringDialogCallBack(this){
                    override fun onSuccess(response: Response<String>?) {
                        // The anonymous TypeToken subclass keeps the generic type at runtime, so
                        // Gson can build the wildcard entity.
                        val type = object : TypeToken<DeviceBaseEntity<*>>() {

                        }.type
                        val baseEntity: DeviceBaseEntity<*> = JsonUtil.fromJson(response?.body(), type)
                        // Any code other than SUCCESS, including an expired login, only toasts the
                        // server message and leaves the screen open.
                        when(baseEntity.responseCode){
                            ResponseConfig.SUCCESS->{
                                showToast("添加分享成功")
                                finish()
                            }
                            else->{
                                showToast(baseEntity.message)
                            }
                        }
                    }
                })
    }
}
