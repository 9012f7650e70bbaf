/*
 * One Gson-parsed page of evaluation results, holding the page's elements plus page number, page
 * size, total count and page count.
 */
package com.aldatec.customer.module.heath

import com.google.gson.annotations.SerializedName

data class Evaluation(
    @SerializedName("elements")
    val elements: List<EvaluationData>,
    @SerializedName("page")
    val page: Int,
    @SerializedName("size")
    val size: Int,
    @SerializedName("totalAmount")
    val totalAmount: Int,
    @SerializedName("totalPages")
    val totalPages: Int
)
