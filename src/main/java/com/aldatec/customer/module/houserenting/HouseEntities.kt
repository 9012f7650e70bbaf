/*
 * Data shapes for the house pages: a list page's houses, the survey lines and configurations of a
 * detail, and an alias for the common answer wrapper.
 */
package com.aldatec.customer.module.houserenting

import com.aldatec.customer.module.heath.CommonEntity

/** The API's usual answer wrapper, under the name the house detail uses. */
typealias CommonDataEntity<T> = CommonEntity<T>

/** A house of a list page; typeValue is "rentHouse" or "saleHouse". */
data class HouseData(val id: Long, val typeValue: String?, val name: String, val structureName: String,
                     val buildingArea: Double, val price: String, val images: List<Image>?)

/**
 * Wraps a list page's houses under the field name elements.
 */
data class HouseList(val elements: List<HouseData>)

/** One line of the house survey, e.g. 朝向: 南. */
data class HouseDescription(val name: String, val value: String)

/** A configuration of the house and its icon (a drawable). */
data class AttrEntity(val name: String, val icon: Int)
