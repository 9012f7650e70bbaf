/*
 * A notice dialog whose layout is set at construction. Setters fill the title, message and confirm
 * label, and both buttons call the listener given through setListener, passing the dialog so the
 * listener can dismiss it.
 */
package com.aldatec.customer.ui.dialog

import android.app.Dialog
import android.content.Context
import android.widget.TextView
import com.aldatec.customer.R

/** A notice with a title, a message, a confirm button and a close button, both reported to the listener. */
class DialogInfo(context: Context) : Dialog(context) {

    interface onCallBackListener {
        fun confirmBtn(mDialog: DialogInfo)
        fun closeBtn(mDialog: DialogInfo)
    }

    private var listener: onCallBackListener? = null

    init {
        setContentView(R.layout.dialog_info)
        // Clicks before a listener is set do nothing, and neither button dismisses the dialog by
        // itself.
        findViewById<TextView>(R.id.btn_confirm).setOnClickListener { listener?.confirmBtn(this) }
        findViewById<TextView>(R.id.btn_close).setOnClickListener { listener?.closeBtn(this) }
    }

    fun setDialogTitle(title: String) {
        findViewById<TextView>(R.id.tv_title).text = title
    }

    /**
     * Changes only the confirm label; the close button keeps its layout text.
     */
    fun setTvConfirm(text: String) {
        findViewById<TextView>(R.id.btn_confirm).text = text
    }

    fun setDialogInfo(info: String) {
        findViewById<TextView>(R.id.tv_message).text = info
    }

    fun setListener(listener: onCallBackListener) {
        this.listener = listener
    }
}
