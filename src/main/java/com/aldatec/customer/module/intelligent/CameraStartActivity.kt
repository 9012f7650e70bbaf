/*
 * Reads camera and Wi-Fi details from the launch intent into fields. When the button is pressed,
 * it repacks them into a fresh bundle and opens ConfigCameraActivity with it.
 */
package com.aldatec.customer.module.intelligent

import android.os.Bundle

import com.aldatec.customer.R
import com.aldatec.customer.base.BaseActivity
import kotlinx.android.synthetic.main.activity_camera_start.*

class CameraStartActivity : BaseActivity() {

    var cameraId: String? = null
    var cameraName: String? = null
    var wifiName: String? = null
    var wifiPwd: String? = null
    var cameraRC: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera_start)
        initBundleData()
        initViewAndEvent()
    }

    private fun initBundleData() {
        val bundle = intent.extras
        // bundle!! throws if the activity was started without extras, and any absent key leaves
        // its field null.
        cameraId = bundle!!.getString("camera_id")
        cameraName = bundle.getString("camera_name")
        wifiName = bundle.getString("wifi_name")
        wifiPwd = bundle.getString("wifi_pwd")
        cameraRC = bundle.getString("camera_rc")
    }

    private fun initViewAndEvent() {
        tv_page_name.text = "摄像机开机"
        back_left.setOnClickListener { finish() }

        btn_add_device.setOnClickListener {
            // A new Bundle is built instead of reusing the intent, so only these five keys reach
            // the next screen, and null fields are passed on as null.
            val bundle = Bundle()
            bundle.putString("camera_id", cameraId)
            bundle.putString("camera_name", cameraName)
            bundle.putString("wifi_name", wifiName)
            bundle.putString("wifi_pwd", wifiPwd)
            bundle.putString("camera_rc", cameraRC)
            openActivity(ConfigCameraActivity::class.java, bundle)
        }
    }
}
