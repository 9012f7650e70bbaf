/*
 * Wraps a fixed label so the picker library can show it as one option.
 */
package com.aldatec.customer.module.homeservice.bean

import com.xujhin.pickerview.model.IPickerViewData

/** A minute of the appointment time picker, e.g. "30分". */
class PickerViewData(private val text: String) : IPickerViewData {
    override fun getPickerViewText(): String = text
}
