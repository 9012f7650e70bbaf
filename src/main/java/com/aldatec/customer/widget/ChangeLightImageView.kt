/*
 * Ties its alpha to the pressed state, which View sets on touch down and clears on release.
 */
package com.aldatec.customer.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

/**
 * An image button that dims while it is pressed.
 */
class ChangeLightImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ImageView(context, attrs) {

    override fun setPressed(pressed: Boolean) {
        super.setPressed(pressed)
        // Any alpha set elsewhere is overwritten at the next change of pressed state.
        alpha = if (pressed) 0.6f else 1f
    }
}
