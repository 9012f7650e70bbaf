/*
 * Holds one page of service records as Gson reads it. elements holds the ServiceRecordEntity
 * items, beside the integer fields page, size, totalAmount and totalPages, each bound to its JSON
 * key.
 */
package com.aldatec.customer.module.housebutler

import com.google.gson.annotations.SerializedName

data class ServiceRecordList(@SerializedName("elements")
                             val elements: List<ServiceRecordEntity>,
                             @SerializedName("page")
                             val page: Int,
                             @SerializedName("size")
                             val size: Int,
                             @SerializedName("totalAmount")
                             val totalAmount: Int,
                             @SerializedName("totalPages")
                             val totalPages: Int)
