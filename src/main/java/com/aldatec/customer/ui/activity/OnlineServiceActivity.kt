/*
 * Reuses the simple page with an empty title, then replaces it with the category "name" extra.
 */
package com.aldatec.customer.ui.activity

import android.os.Bundle
import android.widget.TextView
import com.aldatec.customer.R

/**
 * The online service of one butler category (extras "id", "name"): the category's name as its title; back closes it.
 */
class OnlineServiceActivity : SimplePageActivity("") {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after the parent's onCreate, so the title bar already exists.
        findViewById<TextView>(R.id.tv_page_name).text = intent.getStringExtra("name")
    }
}
