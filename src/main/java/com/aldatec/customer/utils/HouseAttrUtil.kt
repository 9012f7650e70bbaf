/*
 * Maps a configuration name to its drawable id. Only an exact match finds an icon; any other name
 * gets image_placeholder.
 */
package com.aldatec.customer.utils

import com.aldatec.customer.R

/** The icon of a house configuration, by the name the house lists it under. */
object HouseAttrUtil {
    private val icons = mapOf("宽带" to R.drawable.attr_broadband, "空调" to R.drawable.attr_air_conditioner,
            "洗衣机" to R.drawable.attr_washer, "冰箱" to R.drawable.attr_fridge,
            "热水器" to R.drawable.attr_water_heater, "床" to R.drawable.attr_bed)

    fun get(name: String): Int = icons[name] ?: R.drawable.image_placeholder
}
