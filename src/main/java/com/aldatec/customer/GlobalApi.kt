/*
 * Keeps every HTTP endpoint as a compile-time String constant, so a request builder such as
 * FragmentReport's OkGo.get call takes the full address straight from here. Each value is
 * absolute, and App's interceptor can swap its scheme, host and port while the path stays as
 * written.
 */
package com.aldatec.customer

/**
 * Addresses of the app's HTTP API.
 */
object GlobalApi {
    const val login = "https://api.example/mi/login.json"
    const val refreshToken = "https://api.example/mi/token/refresh.json"
    const val appUpdate = "https://api.example/mi/app/update.json"
    const val getBanner = "https://api.example/mi/banner/list.json"
    const val getAddress = "https://api.example/mc/address/list.json"
    /**
     * Unlike most entries, these two use plain http and a separate host; the api.base override in
     * App still redirects them the same way.
     */
    const val houseRenting = "http://pm.rental.example/mi/house/resources/list.json"
    const val merchant = "http://merchant.example/mi/merchant/list.json"
    /**
     * FragmentReport calls this with customerId, page.pn and page.size and gets one page of
     * reports per call.
     */
    const val healthReportList = "https://hm.provider.example/mc/physicalExamination/list.json"
    const val getDeviceList = "https://api.example/mc/device/list.json"
    const val getCameraDetail = "https://api.example/mc/camera/detail.json"
    const val editCameraName = "https://api.example/mc/camera/name.json"
    const val shareList = "https://api.example/mc/camera/share/list.json"
    const val cancelShare = "https://api.example/mc/camera/share/cancel.json"
    const val addShare = "https://api.example/mc/camera/share/add.json"
    const val familyInteraction = "https://api.example/mc/family/interaction.json"
    const val getTickets = "https://api.example/mi/ticket/schedule/list.json"
    const val ticketDetail = "https://api.example/mi/ticket/detail.json"
    const val buyTicket = "https://api.example/mc/ticket/buy.json"
    const val payWeiXinTicket = "https://api.example/mc/ticket/pay/weixin.json"
    const val payZhiFuBaoTicket = "https://api.example/mc/ticket/pay/alipay.json"
    const val ticketOrderDetail = "https://api.example/mc/ticket/order/detail.json"
    const val myTicket = "https://api.example/mc/ticket/my/list.json"
    const val myTicketInvalid = "https://api.example/mc/ticket/my/invalid/list.json"
}
