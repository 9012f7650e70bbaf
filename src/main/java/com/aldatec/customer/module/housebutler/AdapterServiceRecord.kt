/*
 * Holds the status-to-name map shared by the record list and the process timeline, and an adapter
 * that fills one item_service_record row per record. Statuses arrive as codes, and the map turns
 * the three known ones into display names.
 */
package com.aldatec.customer.module.housebutler

import com.aldatec.customer.R
import com.aldatec.customer.utils.DateUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * The names a person reads for a record's status (and for the process step of the same type).
 */
val STATUS_NAMES = mapOf("UNTREATED" to "未受理", "ACCEPTED" to "受理中", "FINISHED" to "已完成")

/**
 * One row per service record: number, status, content and the time it was made.
 */
class AdapterServiceRecord(data: MutableList<ServiceRecordEntity>?) :
        BaseQuickAdapter<ServiceRecordEntity, BaseViewHolder>(R.layout.item_service_record, data) {

    override fun convert(helper: BaseViewHolder, item: ServiceRecordEntity) {
        // A status the map lacks falls back to its raw code. createTime goes through DateUtil, the
        // same formatter the timeline uses for step times.
        helper.setText(R.id.tv_number, item.number)
                .setText(R.id.tv_status, STATUS_NAMES[item.status] ?: item.status)
                .setText(R.id.tv_content, item.content)
                .setText(R.id.tv_time, DateUtil.getTimeFormatString(item.createTime))
    }
}
