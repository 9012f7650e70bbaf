/*
 * Shows R.layout.dialog_status, with the title and message set after construction. setListener
 * wires btn_no to closeBtn and btn_yes to confirmBtn.
 */
package com.aldatec.customer.ui.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.TextView
import com.aldatec.customer.R

/** A result message with a close and a confirm button, both reported to the listener. */
class DialogStatus(context: Context) : Dialog(context) {

    interface onCallBackListener {
        fun closeBtn(dialogStatus: DialogStatus)
        fun confirmBtn(dialogStatus: DialogStatus)
    }

    init {
        setContentView(R.layout.dialog_status)
    }

    fun setDialogTitle(title: String) {
        findViewById<TextView>(R.id.tv_title).text = title
    }

    fun setDialogInfo(info: String) {
        findViewById<TextView>(R.id.tv_message).text = info
    }

    /**
     * Neither button closes the dialog here; the listener gets the dialog so it can dismiss it. A
     * second call replaces both handlers.
     */
    fun setListener(listener: onCallBackListener) {
        findViewById<View>(R.id.btn_no).setOnClickListener { listener.closeBtn(this) }
        findViewById<View>(R.id.btn_yes).setOnClickListener { listener.confirmBtn(this) }
    }
}
