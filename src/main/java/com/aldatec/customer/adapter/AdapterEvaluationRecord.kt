/*
 * Binds each EvaluationData to a history row, copying the assessment type and creation date as
 * plain text with no formatting applied here.
 */
package com.aldatec.customer.adapter

import com.aldatec.customer.R
import com.aldatec.customer.module.heath.EvaluationData
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/** A row of the evaluation history: the kind of assessment and when it was made. */
class AdapterEvaluationRecord(data: MutableList<EvaluationData>?) :
    BaseQuickAdapter<EvaluationData, BaseViewHolder>(R.layout.item_evaluation_record, data) {

    override fun convert(helper: BaseViewHolder, item: EvaluationData) {
        // Both setText calls chain on the holder; a null field leaves that TextView empty.
        helper.setText(R.id.tv_evaluation_type, item.assessmentType).setText(R.id.tv_create_date, item.createDate)
    }
}
