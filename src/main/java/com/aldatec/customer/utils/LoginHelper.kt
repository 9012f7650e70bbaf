/*
 * Any non-empty "tokentest" value counts; the token itself is not checked here.
 */
package com.aldatec.customer.utils

import android.content.Context

object LoginHelper {
    /** Signed in means a token is stored. */
    fun isLogin(context: Context): Boolean =
        (AppSharePreferenceMgr.get(context, "tokentest", "") as String).isNotEmpty()
}
