package com.aldatec.customer.module.homeservice

/** A category's service rows carry the same fields as the selected ones. */
typealias TypeListData = ServiceData
