/*
 * Binds DeviceType rows, choosing the description and the shared label's visibility by device
 * type; clear empties both rows and header before a reload.
 */
package com.aldatec.customer.adapter

import com.aldatec.customer.R
import com.aldatec.customer.entity.DeviceType
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/** The user's watch and cameras. */
class AdapterDeviceList(data: java.util.ArrayList<DeviceType>?) :
    BaseQuickAdapter<DeviceType, BaseViewHolder>(R.layout.item_device_list, data) {

    override fun convert(helper: BaseViewHolder, item: DeviceType) {
        // cover is a drawable resource id. Type 1 shows remainingPower, so 80 prints the label
        // followed by 80%; any other type shows desc.
        helper.setImageResource(R.id.iv_device_cover, item.cover)
            .setText(R.id.tv_device_title, item.title)
            .setText(R.id.tv_device_desc, if (item.type == 1) "剩余电量" + item.remainingPower + "%" else item.desc)
            .setGone(R.id.tv_device_shared, item.type == 1 || item.whetherAdmin)
    }

    /** Drops the rows and the header: each load adds both again. */
    fun clear() {
        data.clear()
        removeAllHeaderView()
    }
}
