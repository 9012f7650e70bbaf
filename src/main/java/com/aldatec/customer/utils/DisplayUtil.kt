/*
 * Adding 0.5 before truncating rounds to nearest: 10dp at density 2.75 is 27.5, giving 28.
 */
package com.aldatec.customer.utils

import android.content.Context

object DisplayUtil {
    fun dip2px(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}
