package com.aldatec.customer.module.homeservice

import com.google.gson.annotations.SerializedName

/**
 * 到家服务列表
 */
data class ServiceList(
    @SerializedName("elements")
    val elements: List<ServiceData>,
    @SerializedName("page")
    val page: Int,
    @SerializedName("size")
    val size: Int,
    @SerializedName("totalAmount")
    val totalAmount: Int,
    @SerializedName("totalPages")
    val totalPages: Int
)
