/*
 * Shows the user's tickets as a sectioned list. Header entries carry only a label, which
 * convertHead draws; ticket entries carry a MyTicketInfo, which convert draws.
 */
package com.aldatec.customer.adapter

import com.aldatec.customer.R
import com.aldatec.customer.entity.MyTicketInfo
import com.aldatec.customer.utils.DateUtil
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.SectionEntity

/** My tickets: ticket rows, with a section header above the invalid ones. */
class AdapterMyTicket(data: MutableList<MyTicketSection>?) :
    BaseSectionQuickAdapter<AdapterMyTicket.MyTicketSection, BaseViewHolder>(R.layout.item_my_ticket, R.layout.item_ticket_section, data) {

    /**
     * A header is built with isHeader true and a label; a ticket row wraps one MyTicketInfo, which
     * convert reads as t.
     */
    class MyTicketSection : SectionEntity<MyTicketInfo> {
        constructor(isHeader: Boolean, header: String) : super(isHeader, header)
        constructor(ticket: MyTicketInfo) : super(ticket)
    }

    override fun convertHead(helper: BaseViewHolder, item: MyTicketSection) {
        helper.setText(R.id.tv_header, item.header)
    }

    override fun convert(helper: BaseViewHolder, item: MyTicketSection) {
        val ticket = item.t
        // The route and count are plain text and the ride time uses a fixed pattern. Statuses map
        // to three fixed labels, and a null or any other status leaves the status text empty.
        helper.setText(R.id.tv_route, "${ticket.startSite} → ${ticket.endSite}")
            .setText(R.id.tv_time, DateUtil.getCustomFormat(ticket.rideTime, "yyyy-MM-dd  HH:mm"))
            .setText(R.id.tv_amount, "共${ticket.count}张")
            .setText(R.id.tv_status, when (ticket.status) {
                "Wait_Check" -> "待检票"
                "Checked" -> "已使用"
                "Refund" -> "已退票"
                else -> ""
            })
    }
}
