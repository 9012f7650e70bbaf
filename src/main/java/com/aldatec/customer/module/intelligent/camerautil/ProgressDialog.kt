/*
 * A plain progress bar; setStop hides it as GONE, so it takes no layout space.
 */
package com.aldatec.customer.module.intelligent.camerautil

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

/** The spinner shown while the camera's state is queried. */
class ProgressDialog(context: Context, attrs: AttributeSet?) : ProgressBar(context, attrs) {
    fun setStop() {
        visibility = GONE
    }
}
