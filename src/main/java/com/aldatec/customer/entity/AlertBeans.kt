/*
 * Defines the message shapes for the merchant pages' JS alerts. Each class wraps a data object,
 * and nullable fields hold values a message may leave out.
 */
package com.aldatec.customer.entity

// The merchant pages ask the app for things through JS alerts whose message is one of these, as JSON.

/** Offer to call data.phone. */
class AlertPhoneBean(val data: Data) {
    class Data(val phone: String)
}

/** TO_HOME_SERVICE_LIST: open the home service category data.typeId. */
class AlertJumpServiceList(val data: Data) {
    class Data(val typeId: Long, val name: String?)
}

/** TO_HOME_SERVICE_DETAIL: open the service data.detailId, or its category when there is none. */
class AlertJumpServiceDetail(val data: Data) {
    /**
     * A null detailId selects the category route, which uses typeId instead.
     */
    class Data(val detailId: Long?, val typeId: Long, val name: String?)
}

/** jumpTo: open the web page data.url under data.title. */
class AlertJunptoBean(val data: Data) {
    class Data(val url: String?, val title: String?)
}
