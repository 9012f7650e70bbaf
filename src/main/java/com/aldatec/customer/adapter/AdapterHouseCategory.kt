/*
 * Binds home service categories to cells, taking two text fields from ToHomeServiceType and
 * loading the icon by URL through ImageDisplayUtil.
 */
package com.aldatec.customer.adapter

import com.aldatec.customer.R
import com.aldatec.customer.glidemanager.ImageDisplayUtil
import com.aldatec.customer.module.homeservice.ToHomeServiceType
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/** Category cells: icon, name and description. */
class AdapterHouseCategory(data: ArrayList<ToHomeServiceType>?) :
    BaseQuickAdapter<ToHomeServiceType, BaseViewHolder>(R.layout.item_house_category, data) {

    override fun convert(helper: BaseViewHolder, item: ToHomeServiceType) {
        helper.setText(R.id.tv_name, item.serviceTypeName).setText(R.id.tv_desc, item.serviceTypeDes)
        // The icon loads asynchronously behind a placeholder; because holders are reused, Glide's
        // into replaces any load still pending on that ImageView.
        ImageDisplayUtil.showImageView(helper.itemView.context, item.thumbIcon, helper.getView(R.id.iv_cover))
    }
}
