/*
 * Base for pages that are only a title bar. Subclasses pass their title to the constructor, and
 * onCreate sets the shared layout, writes the title and wires back to finish.
 */
package com.aldatec.customer.ui.activity

import android.os.Bundle
import android.widget.TextView
import com.aldatec.customer.R
import com.aldatec.customer.base.BaseActivity
import com.aldatec.customer.widget.ChangeLightImageView

/**
 * A screen that is only opened here: the title bar with its title; back closes it.
 */
open class SimplePageActivity(private val pageTitle: String) : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_simple_page)
        findViewById<TextView>(R.id.tv_page_name).text = pageTitle
        findViewById<ChangeLightImageView>(R.id.back_left).setOnClickListener { finish() }
    }
}
