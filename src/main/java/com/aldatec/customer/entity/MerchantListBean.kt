/*
 * Mirrors a merchant list reply: a responseCode, then data.elements, whose ElementsBean rows
 * SurroundMerchAdapter binds.
 */
package com.aldatec.customer.entity

/** One page of nearby merchants of a type. */
class MerchantListBean(val responseCode: Int, val data: DataBean) {
    class DataBean(val elements: List<ElementsBean>) {
        class ElementsBean(val id: Long, val name: String?, val cover: String?, val feature: String?, val typeValue: String?)
    }
}
