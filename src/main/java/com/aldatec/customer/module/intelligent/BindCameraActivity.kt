/*
 * Collects a camera name from the user and forwards it to ValidateNetworkActivity, along with the
 * device id and rc received in the launch intent.
 */
package com.aldatec.customer.module.intelligent

import android.os.Bundle

import com.aldatec.customer.R
import com.aldatec.customer.base.BaseActivity
import kotlinx.android.synthetic.main.activity_bind_camera.*

class BindCameraActivity : BaseActivity() {

    private var deviceId: String? = null
    private var deviceName: String? = null
    private var deviceRc: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_camera)
        // The !! crashes the activity at startup if it was opened without any extras, while a
        // single missing key only leaves that field null.
        deviceId = intent.extras!!.getString("device_id")
        deviceName = intent.extras!!.getString("device_name")
        deviceRc = intent.extras!!.getString("device_rc")
        initView()
    }

    private fun initView() {
        tv_page_name.text = "创建名称和密码"
        back_left.setOnClickListener { finish() }

        btn_add_device.setOnClickListener {
            // Only a completely empty field is rejected, so a name made of spaces passes this
            // check.
            if (edt_camera_name.text.toString().isEmpty()){
                showToast("请输入摄像头的名称")
            }else{
                // Reuse the incoming intent so its extras are passed on along with the camera details
                intent.setClass(this, ValidateNetworkActivity::class.java)
                intent.putExtra("camera_name",edt_camera_name.text.toString())
                // These values arrive under device_id and device_rc but are forwarded under
                // camera_id and camera_rc, which is what the next screen must read.
                intent.putExtra("camera_id",deviceId)
                intent.putExtra("camera_rc",deviceRc)
                startActivity(intent)
            }
        }
    }


}
