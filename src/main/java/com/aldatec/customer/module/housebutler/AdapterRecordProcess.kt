/*
 * Binds each process step of a service record to one timeline row of item_record_process. The step
 * type is turned into a readable name through STATUS_NAMES, which the record list also uses, and
 * the step time is formatted by DateUtil.
 */
package com.aldatec.customer.module.housebutler

import android.content.Context
import com.aldatec.customer.R
import com.aldatec.customer.utils.DateUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * The process steps of a record, as a timeline: step name, message and time.
 */
class AdapterRecordProcess(context: Context, data: MutableList<Proces>?) :
        BaseQuickAdapter<Proces, BaseViewHolder>(R.layout.item_record_process, data) {

    override fun convert(helper: BaseViewHolder, item: Proces) {
        // A type missing from STATUS_NAMES shows as its raw code: "ACCEPTED" becomes 受理中, but an
        // unknown "CLOSED" stays "CLOSED".
        helper.setText(R.id.tv_process_type, STATUS_NAMES[item.type] ?: item.type)
                .setText(R.id.tv_process_mess, item.mess)
                .setText(R.id.tv_process_time, DateUtil.getTimeFormatString(item.time))
    }
}
