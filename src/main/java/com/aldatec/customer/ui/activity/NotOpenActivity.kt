/*
 * A placeholder page built entirely from intent extras: the title "name", the drawable "image" and
 * the text "message".
 */
package com.aldatec.customer.ui.activity

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.aldatec.customer.R
import com.aldatec.customer.base.BaseActivity
import com.aldatec.customer.widget.ChangeLightImageView

/**
 * A feature that has no page yet: the title, image and message it is given.
 */
class NotOpenActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_not_open)
        // A missing text extra leaves the title or message empty.
        findViewById<TextView>(R.id.tv_page_name).text = intent.getStringExtra("name")
        // A missing "image" extra gives resource id 0, so no picture is set.
        findViewById<ImageView>(R.id.iv_image).setImageResource(intent.getIntExtra("image", 0))
        findViewById<TextView>(R.id.tv_message).text = intent.getStringExtra("message")
        findViewById<ChangeLightImageView>(R.id.back_left).setOnClickListener { finish() }
    }
}
