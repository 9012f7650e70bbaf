/*
 * Enables JavaScript at construction and forwards each scroll to one listener, the last one set.
 * It reports first the raw change, then the vertical offset t, then top or end.
 */
package com.aldatec.customer.widget

import android.content.Context
import android.util.AttributeSet
import com.tencent.smtt.sdk.WebView

/**
 * The merchant pages' web view: runs their scripts (they talk to the app through JS alerts) and tells
 * its listener how far the page has scrolled.
 */
class X5WebView(context: Context, attrs: AttributeSet?) : WebView(context, attrs) {

    interface OnScrollChangeListener {
        fun onPageTop(l: Int, t: Int, oldl: Int, oldt: Int)
        fun onPageEnd(l: Int, t: Int, oldl: Int, oldt: Int)
        fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int)
        fun scrollDistance(distance: Float)
    }

    private var listener: OnScrollChangeListener? = null

    init {
        view.settings.javaScriptEnabled = true
    }

    fun setOnScrollChangeListener(listener: OnScrollChangeListener) {
        this.listener = listener
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        val listener = listener ?: return
        listener.onScrollChanged(l, t, oldl, oldt)
        listener.scrollDistance(t.toFloat())
        // Top is tested first, so a page at offset 0 reports top even if it cannot scroll. End
        // means the page cannot scroll down any further.
        if (t == 0) listener.onPageTop(l, t, oldl, oldt) else if (!view.canScrollVertically(1)) listener.onPageEnd(l, t, oldl, oldt)
    }
}
