/*
 * A two-button question dialog whose layout the caller supplies; that layout must contain
 * tv_title, tv_message, btn_yes and btn_no. Setters fill the texts and attach one listener per
 * button.
 */
package com.aldatec.customer.ui.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.TextView
import com.aldatec.customer.R

/**
 * A yes/no question in the layout it is given (views tv_title, tv_message, btn_yes, btn_no); either
 * answer is reported to its listener, which decides whether to close the dialog.
 */
class DialogLoginOut(context: Context, layoutRes: Int) : Dialog(context) {

    interface OnPositiveOnclickListener {
        fun onYesClick()
    }

    interface OnPassiveOnclickListener {
        fun onNoClick()
    }

    init {
        setContentView(layoutRes)
    }

    /**
     * It takes a String, so it overloads rather than overrides Dialog.setTitle(CharSequence), and
     * it writes tv_title instead of the window title.
     */
    fun setTitle(title: String) {
        findViewById<TextView>(R.id.tv_title).text = title
    }

    fun setMessage(message: String?) {
        val view = findViewById<TextView>(R.id.tv_message)
        view.text = message
        // A null or empty message hides the view as GONE, so it takes no space.
        view.visibility = if (message.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    fun setYesOnclickListener(text: String, listener: OnPositiveOnclickListener) {
        val button = findViewById<TextView>(R.id.btn_yes)
        button.text = text
        // Each call replaces the button's earlier listener.
        button.setOnClickListener { listener.onYesClick() }
    }

    fun setNoOnclickListener(text: String, listener: OnPassiveOnclickListener) {
        val button = findViewById<TextView>(R.id.btn_no)
        button.text = text
        button.setOnClickListener { listener.onNoClick() }
    }
}
