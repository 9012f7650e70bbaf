/*
 * Icons are drawable resource ids, drawn above the title.
 */
package com.aldatec.customer.widget.tablayout

/** One tab of a CommonTabLayout: its title and its icons when selected and not. */
interface CustomTabEntity {
    val tabTitle: String
    val tabSelectedIcon: Int
    val tabUnselectedIcon: Int
}
