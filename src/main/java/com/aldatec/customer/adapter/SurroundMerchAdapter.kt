/*
 * Binds nearby merchants from a MerchantListBean page to the same row layout the service list
 * uses. It fills the name and feature and loads the cover by URL.
 */
package com.aldatec.customer.adapter

import com.aldatec.customer.R
import com.aldatec.customer.entity.MerchantListBean.DataBean.ElementsBean
import com.aldatec.customer.glidemanager.ImageDisplayUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/** Merchant rows: cover, name and feature. */
class SurroundMerchAdapter(data: ArrayList<ElementsBean>) :
    BaseQuickAdapter<ElementsBean, BaseViewHolder>(R.layout.item_house_service, data) {

    override fun convert(helper: BaseViewHolder, item: ElementsBean) {
        // No price text is written for merchants; only the price view's visibility is set.
        helper.setText(R.id.tv_name, item.name).setText(R.id.tv_desc, item.feature).setGone(R.id.tv_price, true)
        ImageDisplayUtil.showImageView(helper.itemView.context, item.cover, helper.getView(R.id.iv_cover))
    }
}
