/*
 * Shows the kinds of device a user can add, grouped under headers. DeviceSection wraps either a
 * header label or a DeviceData, and the base adapter routes each to convertHead or convert.
 */
package com.aldatec.customer.adapter

import com.aldatec.customer.R
import com.aldatec.customer.entity.DeviceData
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.SectionEntity

/** The devices that can be added, under section headers. */
class AdapterSmartDevice(data: ArrayList<DeviceSection>?) :
    BaseSectionQuickAdapter<AdapterSmartDevice.DeviceSection, BaseViewHolder>(R.layout.item_smart_device, R.layout.item_smart_device_head, data) {

    /**
     * A header takes isHeader true and a label; a device row wraps one DeviceData.
     */
    class DeviceSection : SectionEntity<DeviceData> {
        constructor(device: DeviceData) : super(device)
        constructor(isHeader: Boolean, header: String) : super(isHeader, header)
    }

    override fun convertHead(helper: BaseViewHolder, item: DeviceSection) {
        helper.setText(R.id.tv_section_header, item.header)
    }

    override fun convert(helper: BaseViewHolder, item: DeviceSection) {
        // icon is a drawable resource id set directly. Only rows reach convert, so item.t is that
        // row's DeviceData.
        helper.setImageResource(R.id.iv_device_icon, item.t.icon)
            .setText(R.id.tv_device_name, item.t.name)
            .setText(R.id.tv_device_desc, item.t.desc)
    }
}
