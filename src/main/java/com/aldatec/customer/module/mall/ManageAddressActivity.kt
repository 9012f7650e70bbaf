/*
 * Lists the user's delivery addresses and, when started as a picker, returns the tapped one. The
 * adapter starts empty and is filled by a single request that sends the stored "tokentest" token.
 * A success code appends the answer's addresses, and any other code shows the answer's message.
 */
package com.aldatec.customer.module.mall

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.aldatec.customer.GlobalApi
import com.aldatec.customer.R
import com.aldatec.customer.base.BaseActivity
import com.aldatec.customer.entity.AddressBean
import com.aldatec.customer.entity.ResponseEntity
import com.aldatec.customer.network.ResponseConfig
import com.aldatec.customer.utils.AppSharePreferenceMgr
import com.aldatec.customer.utils.JsonUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.reflect.TypeToken
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response

/**
 * The signed-in user's addresses. Started with "clickable" true, a tapped address goes back as
 * result 4112 with "addressID", "userName", "userPhone" and "userAddress".
 */
class ManageAddressActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manage_address)
        findViewById<TextView>(R.id.tv_page_name).text = "地址管理"
        findViewById<View>(R.id.back_left).setOnClickListener { finish() }
        // The list starts empty so the screen shows at once; rows appear only after the request
        // answers.
        val adapter = object : BaseQuickAdapter<AddressBean, BaseViewHolder>(R.layout.layout_address, ArrayList()) {
            override fun convert(helper: BaseViewHolder, item: AddressBean) {
                helper.setText(R.id.tv_user_name, item.deliveryName).setText(R.id.tv_user_phone, item.deliveryPhone)
                    .setText(R.id.tv_address, item.deliveryAddress)
            }
        }
        // Without the flag, tapping a row does nothing, so plain management never sets a result.
        if (intent.getBooleanExtra("clickable", false)) {
            adapter.setOnItemClickListener { _, _, position ->
                val address = adapter.getItem(position)
                // The id and the three display fields travel back with result 4112, and the screen
                // closes right after so the caller receives them.
                setResult(4112, Intent().putExtra("addressID", address.id).putExtra("userName", address.deliveryName)
                    .putExtra("userPhone", address.deliveryPhone).putExtra("userAddress", address.deliveryAddress))
                finish()
            }
        }
        val list = findViewById<RecyclerView>(R.id.rv_address)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        // The token is read from preferences at request time, and an absent one is sent as the
        // default.
        OkGo.get<String>(GlobalApi.getAddress)
            .params("access_token", AppSharePreferenceMgr.get(this, "tokentest", "") as String)
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    // The body is parsed as a ResponseEntity of an AddressBean list; the TypeToken
                    // keeps the generic types that Gson would otherwise lose.
                    val result = JsonUtil.fromJson<ResponseEntity<List<AddressBean>>>(response?.body(),
                        object : TypeToken<ResponseEntity<List<AddressBean>>>() {}.type)
                    // Rows are appended to whatever the adapter already holds; only onSuccess is
                    // overridden in this callback.
                    if (result.responseCode == ResponseConfig.SUCCESS) adapter.addData(result.data) else showToast(result.message)
                }
            })
    }
}
