/*
 * Binds HouseData to house rows for both renting and selling listings, choosing the price unit per
 * item and showing only the first image.
 */
package com.aldatec.customer.adapter

import com.aldatec.customer.R
import com.aldatec.customer.glidemanager.ImageDisplayUtil
import com.aldatec.customer.module.houserenting.HouseData
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/** House rows: first image, name, structure and area, price (元/月 to rent, 万 to buy). */
class AdapterRenting(data: List<HouseData>?) : BaseQuickAdapter<HouseData, BaseViewHolder>(R.layout.item_house_renting, data) {
    override fun convert(helper: BaseViewHolder, item: HouseData) {
        // typeValue rentHouse appends the monthly unit and any other value appends the sale unit;
        // a rental with price 3500 shows 3500元/月.
        helper.setText(R.id.tv_house_title, item.name)
                .setText(R.id.tv_house_type, "${item.structureName}  ${item.buildingArea}平方米")
                .setText(R.id.tv_house_price, item.price + if (item.typeValue == "rentHouse") "元/月" else "万")
        // When images is null or empty, a null URL is passed and the row keeps the placeholder.
        ImageDisplayUtil.showImageView(helper.itemView.context, item.images?.firstOrNull()?.thumbImageURL, helper.getView(R.id.iv_house))
    }
}
