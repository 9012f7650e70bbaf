package com.aldatec.customer.entity

/** One of the signed-in user's delivery addresses. */
data class AddressBean(val id: Int, val deliveryName: String?, val deliveryPhone: String?, val deliveryAddress: String?)
