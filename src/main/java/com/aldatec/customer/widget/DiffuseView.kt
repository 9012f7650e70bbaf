/*
 * start and stop toggle a redraw loop. Each onDraw with started set advances phase and posts the
 * next frame 40 ms later, so stop ends the loop at the next frame.
 */
package com.aldatec.customer.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/** A round button; tapped, it is reported to its listener, and while started, ripples spread from it. */
class DiffuseView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    interface OnViewClickListener {
        fun onViewClick()
    }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFF2BAE66.toInt() }
    private var started = false
    private var phase = 0f

    fun setOnItemSelectListener(listener: OnViewClickListener) {
        setOnClickListener { listener.onViewClick() }
    }

    fun start() {
        started = true
        invalidate()
    }

    fun stop() {
        started = false
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val r = Math.min(width, height) / 2f
        val core = r / 3
        if (started) {
            for (i in 0..2) {
                // Rings sit a third of a cycle apart and grow as they fade: with r 100, core 33.3
                // and f 0.5, a ring has radius 66.7 and alpha 60.
                val f = (phase + i / 3f) % 1f
                paint.alpha = ((1 - f) * 120).toInt()
                canvas.drawCircle(width / 2f, height / 2f, core + f * (r - core), paint)
            }
            phase = (phase + 0.02f) % 1f
            postInvalidateDelayed(40)
        }
        // The paint is shared, so its alpha goes back to opaque for the core.
        paint.alpha = 255
        canvas.drawCircle(width / 2f, height / 2f, core, paint)
    }
}
