/*
 * Starts the activity whose class name is link; a null or unknown name does nothing. NEW_TASK lets
 * a non-activity context start it.
 */
package com.aldatec.customer.utils

import android.content.Context
import android.content.Intent

object UIClickManager {
    /** A banner that is not a web page links to a screen of the app: its class name. */
    fun bannerClick(context: Context, link: String?) {
        val screen = try {
            Class.forName(link ?: return)
        } catch (e: ClassNotFoundException) {
            return
        }
        context.startActivity(Intent(context, screen).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
