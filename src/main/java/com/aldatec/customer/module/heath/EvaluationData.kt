/*
 * One evaluation row parsed by Gson: its assessment type, creation date string and numeric id.
 */
package com.aldatec.customer.module.heath

import com.google.gson.annotations.SerializedName

data class EvaluationData(
    @SerializedName("assessmentType")
    val assessmentType: String,
    @SerializedName("createDate")
    val createDate: String,
    @SerializedName("id")
    val id: Long
)
