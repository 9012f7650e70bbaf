/*
 * Shows a screen with only a title and a back button that finishes the activity.
 */
package com.aldatec.customer.ui.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.widget.TextView

import com.aldatec.customer.R
import com.aldatec.customer.base.BaseActivity
import com.aldatec.customer.widget.ChangeLightImageView

class LivingPaymentActivity : BaseActivity() {

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_living_payment)
        initViewAndEvent()
    }

    @SuppressLint("SetTextI18n")
    private fun initViewAndEvent() {
        val tvPageName: TextView = findViewById(R.id.tv_page_name)
        tvPageName.setText("生活缴费")

        val backLeft: ChangeLightImageView = findViewById(R.id.back_left)
        // The back image is the only clickable view here, so a lambda listener replaces a
        // class-level click handler.
        backLeft.setOnClickListener { finish() }
    }
}
