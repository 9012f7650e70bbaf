/*
 * Reports which ViewPager page was tapped, along with the tapped view.
 */
package com.aldatec.customer.interfaces

import android.view.View

/** A tap on a page of a ViewPager. */
interface OnViewpagerClickListenner {
    fun onItemClick(position: Int, view: View)
}
