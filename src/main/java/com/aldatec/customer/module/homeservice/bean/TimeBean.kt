/*
 * Wraps one day label, unchanged, as an option the picker library can display.
 */
package com.aldatec.customer.module.homeservice.bean

import com.xujhin.pickerview.model.IPickerViewData

/** A day of the appointment time picker: "今天" or a date. */
class TimeBean(private val text: String) : IPickerViewData {
    override fun getPickerViewText(): String = text
}
