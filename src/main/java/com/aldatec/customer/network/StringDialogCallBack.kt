/*
 * Subclasses handle only the answer. The loading dialog shows in onStart and is dismissed in
 * onFinish when the request ends.
 */
package com.aldatec.customer.network

import android.app.Activity
import com.aldatec.customer.ui.dialog.DialogProgress
import com.lzy.okgo.callback.StringCallback

/**
 * A request callback that shows a loading dialog while the request runs.
 */
abstract class StringDialogCallBack(activity: Activity) : StringCallback() {
    /**
     * Created with the activity when the callback is built, so each request gets its own dialog.
     */
    private val dialog = DialogProgress(activity)

    override fun onStart() {
        dialog.show()
    }

    override fun onFinish() {
        dialog.dismiss()
    }
}
