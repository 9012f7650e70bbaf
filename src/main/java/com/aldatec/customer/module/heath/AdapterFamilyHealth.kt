/*
 * Lists family members on the health overview and marks one position as selected; setSelected
 * moves the mark.
 */
package com.aldatec.customer.module.heath

import com.aldatec.customer.R
import com.aldatec.customer.glidemanager.ImageDisplayUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/** The overview's member list: avatar, name, relationship and health status; the selected member is marked. */
class AdapterFamilyHealth : BaseQuickAdapter<HealthFamilyData, BaseViewHolder>(R.layout.item_family_health, ArrayList()) {
    /**
     * Starts at 0, so the first member is marked before any choice is made.
     */
    private var selected = 0

    fun setSelected(position: Int) {
        selected = position
        // Every row is rebound, so the old mark clears and the new one appears.
        notifyDataSetChanged()
    }

    override fun convert(helper: BaseViewHolder, item: HealthFamilyData) {
        ImageDisplayUtil.showImageView(helper.itemView.context, item.avatar, helper.getView(R.id.iv_avatar))
        helper.setText(R.id.tv_name, item.name).setText(R.id.tv_relationship, item.relationship)
            .setText(R.id.tv_status, item.totalStatus)
            .setVisible(R.id.v_selected, helper.adapterPosition == selected)
    }
}
