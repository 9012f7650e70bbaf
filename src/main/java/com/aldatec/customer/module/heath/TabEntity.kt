/*
 * Gives the custom tab layout one tab's title and both icon resources.
 */
package com.aldatec.customer.module.heath

import com.aldatec.customer.widget.tablayout.CustomTabEntity

class TabEntity(override val tabTitle: String, override val tabSelectedIcon: Int, override val tabUnselectedIcon: Int) :
    CustomTabEntity
