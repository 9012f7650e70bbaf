/*
 * Holds the paging numbers FragmentReport uses, together with a preference key and a banner
 * position code, as compile-time constants.
 */
package com.aldatec.customer

object GlobalConfig {
    /** Paged lists start at page 1 and ask for this many rows a page. */
    const val first_page = 1
    const val page_size = 10

    /** Preference key: whether the signed-in user is a certified resident (Boolean). */
    const val propertyAuth = "propertyAuth"

    /** Banner position of the house renting home page. */
    const val house_renting_01 = "SWSH_HOUSERENTING_01"
}
