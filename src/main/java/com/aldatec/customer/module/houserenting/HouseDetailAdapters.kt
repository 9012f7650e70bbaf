/*
 * Two grid adapters for the house detail page. One writes each survey description as a single
 * label, and the other shows each configuration's name with its drawable icon.
 */
package com.aldatec.customer.module.houserenting

import com.aldatec.customer.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/** The survey grid of the house detail: one "name：value" cell per description. */
class AdapterSurvey(data: MutableList<HouseDescription>?) :
        BaseQuickAdapter<HouseDescription, BaseViewHolder>(R.layout.item_house_survey, data) {
    override fun convert(helper: BaseViewHolder, item: HouseDescription) {
        // Name and value are joined with a full-width colon, so HouseDescription("朝向", "南") shows
        // 朝向：南.
        helper.setText(R.id.tv_survey, item.name + "：" + item.value)
    }
}

/** The configuration grid of the house detail: icon above name. */
class AttrsAdapter(data: List<AttrEntity>) : BaseQuickAdapter<AttrEntity, BaseViewHolder>(R.layout.item_house_attr, data) {
    override fun convert(helper: BaseViewHolder, item: AttrEntity) {
        // icon must be a drawable resource id, because it goes straight to setImageResource.
        helper.setText(R.id.tv_attr, item.name).setImageResource(R.id.iv_attr, item.icon)
    }
}
