/*
 * Shows a fixed page titled with the possible reasons a smart camera is offline; its back button
 * just finishes the activity.
 */
package com.aldatec.customer.module.intelligent

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.aldatec.customer.R
import com.aldatec.customer.base.BaseActivity
import com.aldatec.customer.widget.ChangeLightImageView

class DeviceOffReasonActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_device_off_reason)
       // Must follow setContentView, because initViewAndEvent looks up views in that layout.
       initViewAndEvent()
    }

    private fun initViewAndEvent() {
        val headTitle = findViewById<TextView>(R.id.tv_page_name)
        headTitle.text="智能摄像机离线可能原因"
        findViewById<ChangeLightImageView>(R.id.back_left).setOnClickListener {
            finish()
        }
    }
}
