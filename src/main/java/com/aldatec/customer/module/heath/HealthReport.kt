/*
 * Gson model for one page of health reports: the page's entries plus page number, page size, total
 * count and total pages.
 */
package com.aldatec.customer.module.heath

import com.google.gson.annotations.SerializedName

data class HealthReport(
    @SerializedName("elements")
    val elements: List<HealthReportData>,
    @SerializedName("page")
    val page: Int,
    @SerializedName("size")
    val size: Int,
    @SerializedName("totalAmount")
    val totalAmount: Int,
    @SerializedName("totalPages")
    val totalPages: Int
)
