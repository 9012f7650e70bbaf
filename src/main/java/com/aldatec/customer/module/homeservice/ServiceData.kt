package com.aldatec.customer.module.homeservice

/** A service row of the selected list and of a category list. */
data class ServiceData(val id: Long, val serviceName: String?, val feature: String?, val imagePath: String?, val price: Double)
