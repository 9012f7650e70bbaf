/*
 * Shows R.layout.dialog_progress; a tap outside does not close it, though the dialog stays
 * cancelable otherwise.
 */
package com.aldatec.customer.ui.dialog

import android.app.Dialog
import android.content.Context
import com.aldatec.customer.R

/**
 * The loading spinner shown while a request runs.
 */
class DialogProgress(context: Context) : Dialog(context) {
    init {
        setContentView(R.layout.dialog_progress)
        setCanceledOnTouchOutside(false)
    }
}
