/*
 * Gson model for a single health report entry with its check time, file name and id.
 */
package com.aldatec.customer.module.heath

import com.google.gson.annotations.SerializedName

data class HealthReportData(
    @SerializedName("checkTime")
    val checkTime: String,
    @SerializedName("fileName")
    val fileName: String,
    @SerializedName("id")
    val id: Long
)
