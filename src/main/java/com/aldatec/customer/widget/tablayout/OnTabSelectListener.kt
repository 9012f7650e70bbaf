/*
 * onTabSelect comes after the tapped tab is already current and repainted.
 */
package com.aldatec.customer.widget.tablayout

/** Told when a tab of a CommonTabLayout is tapped: a new one, or the current one again. */
interface OnTabSelectListener {
    fun onTabSelect(position: Int)
    fun onTabReselect(position: Int)
}
