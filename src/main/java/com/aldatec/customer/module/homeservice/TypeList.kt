package com.aldatec.customer.module.homeservice

import com.google.gson.annotations.SerializedName

/**
 * 到家服务二级类型
 */
data class TypeList(
    @SerializedName("elements")
    val elements: List<TypeListData>,
    @SerializedName("page")
    val page: Int,
    @SerializedName("size")
    val size: Int,
    @SerializedName("totalAmount")
    val totalAmount: Int,
    @SerializedName("totalPages")
    val totalPages: Int
)
