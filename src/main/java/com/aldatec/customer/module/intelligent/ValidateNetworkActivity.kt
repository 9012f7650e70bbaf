/*
 * Collects the Wi-Fi name and password the camera should join. It passes them on to
 * CameraStartActivity, together with the camera id, name and rc extras it was started with.
 */
package com.aldatec.customer.module.intelligent

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.aldatec.customer.R
import com.aldatec.customer.base.BaseActivity

/** Asks for the Wi-Fi the camera is to join, then leads on to powering the camera on. */
class ValidateNetworkActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_validate_network)
        findViewById<TextView>(R.id.tv_page_name).text = "连接Wi-Fi"
        findViewById<View>(R.id.back_left).setOnClickListener { finish() }
        findViewById<View>(R.id.btn_next).setOnClickListener {
            val bundle = Bundle()
            // The three camera extras are copied through unchanged, and a missing one travels as
            // null.
            for (key in listOf("camera_id", "camera_name", "camera_rc")) bundle.putString(key, intent.getStringExtra(key))
            // Both fields are read at tap time, exactly as typed, with no check here that either
            // is filled in.
            bundle.putString("wifi_name", findViewById<EditText>(R.id.edt_wifi_name).text.toString())
            bundle.putString("wifi_pwd", findViewById<EditText>(R.id.edt_wifi_pwd).text.toString())
            openActivity(CameraStartActivity::class.java, bundle)
        }
    }
}
