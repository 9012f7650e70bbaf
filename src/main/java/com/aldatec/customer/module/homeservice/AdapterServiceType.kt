package com.aldatec.customer.module.homeservice

import com.aldatec.customer.adapter.AdapterHouseService

/** A category's services show in the same rows as the selected services. */
typealias AdapterServiceType = AdapterHouseService
