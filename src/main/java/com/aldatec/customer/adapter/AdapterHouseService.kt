/*
 * Binds ServiceData to service rows, formatting the price through ArithmeticUtils and loading the
 * cover image by URL.
 */
package com.aldatec.customer.adapter

import com.aldatec.customer.R
import com.aldatec.customer.glidemanager.ImageDisplayUtil
import com.aldatec.customer.module.homeservice.ServiceData
import com.aldatec.customer.utils.ArithmeticUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/** Service rows: cover, name, feature and price ("暂不收费" when it costs nothing). */
class AdapterHouseService(data: ArrayList<ServiceData>?) :
    BaseQuickAdapter<ServiceData, BaseViewHolder>(R.layout.item_house_service, data) {

    override fun convert(helper: BaseViewHolder, item: ServiceData) {
        // The price is formatted first and compared as text, so only a value that formats to
        // exactly 0.00 shows the free label; a price that formats to 12.50 shows ¥12.50.
        val price = ArithmeticUtils.format(item.price)
        helper.setText(R.id.tv_name, item.serviceName).setText(R.id.tv_desc, item.feature)
            .setText(R.id.tv_price, if (price == "0.00") "暂不收费" else "¥$price")
        ImageDisplayUtil.showImageView(helper.itemView.context, item.imagePath, helper.getView(R.id.iv_cover))
    }
}
