/*
 * Shows the ticket timetable as sections: each date header is followed by TicketLine rows with
 * route, departure time, price and seats left. clearData empties the backing list so a reload can
 * refill it.
 */
package com.aldatec.customer.adapter

import com.aldatec.customer.R
import com.aldatec.customer.entity.TicketLine
import com.aldatec.customer.utils.DateUtil
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.SectionEntity

/** The timetable: a date header, then one row per line of that date. */
class AdapterTicket(data: MutableList<TicketSection>?) :
    BaseSectionQuickAdapter<AdapterTicket.TicketSection, BaseViewHolder>(R.layout.item_ticket, R.layout.item_ticket_section, data) {

    class TicketSection : SectionEntity<TicketLine> {
        constructor(isHeader: Boolean, header: String) : super(isHeader, header)
        constructor(line: TicketLine) : super(line)
    }

    /** Empties the list the adapter was given. */
    fun clearData() {
        // No notify call is made here, so the rows on screen change at the adapter's next refresh.
        data.clear()
    }

    override fun convertHead(helper: BaseViewHolder, item: TicketSection) {
        helper.setText(R.id.tv_header, item.header)
    }

    override fun convert(helper: BaseViewHolder, item: TicketSection) {
        val line = item.t
        // Only HH:mm is shown, because the section header carries the date.
        helper.setText(R.id.tv_route, "${line.startSite} → ${line.endSite}")
            .setText(R.id.tv_time, DateUtil.getCustomFormat(line.rideTime, "HH:mm"))
            .setText(R.id.tv_price, "¥${line.price}")
            .setText(R.id.tv_remain, "余${line.remainTicket}张")
    }
}
