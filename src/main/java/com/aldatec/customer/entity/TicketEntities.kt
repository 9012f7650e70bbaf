/*
 * Mirrors the ticket replies. The timetable groups TicketLine rides by date, TicketDetail and
 * TicketOrderDetail each describe one ride or order with its site pictures, and MyTicketInfo rows
 * fill the user's ticket list. Only SiteDetail is Parcelable, so one site picture can travel to
 * another screen in an Intent.
 */
package com.aldatec.customer.entity

import android.os.Parcel
import android.os.Parcelable

/** The timetable page: one element per date with that day's midway lines. */
class TicketSchedule(val elements: List<TicketDay>)

/**
 * One timetable date, kept as text, with its lines.
 */
class TicketDay(val date: String, val midwayLines: List<TicketLine>)

/** One bookable ride of a line on a date. */
class TicketLine(val midwayLineId: Long, val recordId: Long, val startSite: String, val endSite: String,
                 val rideTime: Long, val price: Float, val remainTicket: Int)

/** A picture of a boarding or drop-off site. */
class TicketSiteImage(val path: String, val address: String)

/**
 * Prices here are Float, while TicketOrderDetail's totalPrice is Double.
 */
class TicketDetail(val price: Float, val remainTicket: Int, val startSite: String, val endSite: String,
                   val survey: String, val startLocation: String, val endLocation: String, val rideTime: Long,
                   val startSiteImages: List<TicketSiteImage>, val endSiteImages: List<TicketSiteImage>)

/** A placed order, still to be paid. */
class BuyTicketSuccess(val number: String)

/** A ticket of the signed-in customer; status Wait_Check, Checked or Refund. */
class MyTicketInfo(val orderId: String?, val status: String?, val startSite: String, val endSite: String,
                   val rideTime: Long, val count: Int)

/**
 * Wraps a list of MyTicketInfo for the invalid tickets list.
 */
class TicketInvalid(val elements: List<MyTicketInfo>)

class TicketOrderDetail(val rideTime: Long, val orderTime: Long, val startSite: String, val endSite: String,
                        val survey: String, val startLocation: String, val endLocation: String, val buyer: String,
                        val phone: String, val payWay: String, val totalPrice: Double, val count: Int,
                        val searNumber: List<String>, val code: String,
                        val startSiteImages: List<TicketSiteImage>, val endSiteImages: List<TicketSiteImage>)

/** A site picture handed to SiteInfoActivity: its label (boarding or drop-off), picture path and address. */
class SiteDetail(val label: String, val path: String, val address: String) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The write order label, path, address must match the reads in createFromParcel, or the
        // fields arrive swapped.
        dest.writeString(label)
        dest.writeString(path)
        dest.writeString(address)
    }

    // 0 means the parcel holds no file descriptors.
    override fun describeContents() = 0

    // Naming the companion CREATOR gives SiteDetail the static CREATOR field that Android looks up
    // when unparcelling.
    companion object CREATOR : Parcelable.Creator<SiteDetail> {
        override fun createFromParcel(source: Parcel) = SiteDetail(source.readString(), source.readString(), source.readString())
        override fun newArray(size: Int) = arrayOfNulls<SiteDetail>(size)
    }
}
