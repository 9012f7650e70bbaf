/*
 * Lists the accounts a camera is shared with. Each row registers its cancel view for child clicks,
 * which the screen receives through the adapter's item child click listener.
 */
package com.aldatec.customer.adapter

import com.aldatec.customer.R
import com.aldatec.customer.entity.CameraShareInfo
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/** The accounts a camera is shared with; "取消分享" is a child click. */
class AdapterShareCamera(data: ArrayList<CameraShareInfo>?) :
    BaseQuickAdapter<CameraShareInfo, BaseViewHolder>(R.layout.item_share_camera, data) {

    override fun convert(helper: BaseViewHolder, item: CameraShareInfo) {
        helper.setText(R.id.tv_share_account, item.account)
            .addOnClickListener(R.id.tv_cancel_share)
    }
}
