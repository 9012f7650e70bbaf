package com.aldatec.customer.module.homeservice

/** One service in full; its pictures come first as thumbnails. */
data class ServiceDetail(val id: Long, val serviceName: String?, val feature: String?, val image: List<Image>?, val price: Double)
