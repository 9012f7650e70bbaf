/*
 * Shows R.layout.dialog_update with the text given to setContent, which returns the dialog so the
 * call can be chained.
 */
package com.aldatec.customer.ui.dialog

import android.app.Dialog
import android.content.Context
import android.widget.Button
import android.widget.TextView
import com.aldatec.customer.R
import com.aldatec.customer.interfaces.Callback

/**
 * A question with two answers: confirm reports 1, cancel reports 0; either closes the dialog.
 */
class DialogUpdate(context: Context, private val cb: Callback) : Dialog(context) {
    init {
        setContentView(R.layout.dialog_update)
        findViewById<Button>(R.id.btn_confirm).setOnClickListener { answer(1) }
        findViewById<Button>(R.id.btn_cancel).setOnClickListener { answer(0) }
    }

    /**
     * Dismisses before calling back, so the dialog is already closed when the callback runs.
     */
    private fun answer(data: Int) {
        dismiss()
        cb.callback(data)
    }

    fun setContent(content: String): DialogUpdate {
        findViewById<TextView>(R.id.tv_content).text = content
        return this
    }
}
