/*
 * Binds each butler category to one grid cell of item_butler_category, showing only its name; the
 * list given at construction becomes the adapter's data.
 */
package com.aldatec.customer.module.housebutler

import com.aldatec.customer.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * The butler categories, one grid cell each.
 */
class AdapterButler(data: ArrayList<ButlerCategory>?) :
        BaseQuickAdapter<ButlerCategory, BaseViewHolder>(R.layout.item_butler_category, data) {

    /**
     * The category id is not shown; only the name reaches the cell.
     */
    override fun convert(helper: BaseViewHolder, item: ButlerCategory) {
        helper.setText(R.id.tv_category_name, item.name)
    }
}
