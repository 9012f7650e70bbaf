/*
 * Returns the display's width in physical pixels, not dp.
 */
package com.aldatec.customer.utils

import android.content.Context

object ScreenUtil {
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels
}
