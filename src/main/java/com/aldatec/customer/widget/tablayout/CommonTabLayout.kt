/*
 * setTabData rebuilds one weighted TextView per entry and keeps the entries, so showCurrent can
 * find each child's icons by index. The currentTab setter and setTabData both repaint through
 * showCurrent. Setting currentTab in code never calls the listener.
 */
package com.aldatec.customer.widget.tablayout

import android.content.Context
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.aldatec.customer.R

/**
 * A row of equal tabs, each an icon above its title. The current tab shows its selected icon and a
 * green title; tapping another tab makes it current and tells the listener.
 */
class CommonTabLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private var tabs: List<CustomTabEntity> = emptyList()
    private var listener: OnTabSelectListener? = null

    /**
     * Before setTabData there are no children, so a value set then is applied by the later
     * rebuild. An index outside the tabs selects none.
     */
    var currentTab = 0
        set(value) {
            field = value
            showCurrent()
        }

    fun setTabData(data: ArrayList<CustomTabEntity>) {
        tabs = data
        removeAllViews()
        for (i in data.indices) {
            val tab = TextView(context)
            tab.text = data[i].tabTitle
            tab.gravity = Gravity.CENTER
            tab.setOnClickListener {
                // A tap on the current tab only reports reselect. Another tab is made current, and
                // so repainted, before onTabSelect runs.
                if (i == currentTab) {
                    listener?.onTabReselect(i)
                } else {
                    currentTab = i
                    listener?.onTabSelect(i)
                }
            }
            // Width 0 with weight 1 gives every tab an equal share of the row.
            addView(tab, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        }
        showCurrent()
    }

    fun setOnTabSelectListener(listener: OnTabSelectListener) {
        this.listener = listener
    }

    private fun showCurrent() {
        for (i in 0 until childCount) {
            val tab = getChildAt(i) as TextView
            tab.isSelected = i == currentTab
            tab.setCompoundDrawablesWithIntrinsicBounds(0,
                if (tab.isSelected) tabs[i].tabSelectedIcon else tabs[i].tabUnselectedIcon, 0, 0)
            tab.setTextColor(ContextCompat.getColor(context, if (tab.isSelected) R.color.ui_green else R.color.gray_text))
        }
    }
}
