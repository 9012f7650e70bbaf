package com.aldatec.customer.module.homeservice

import com.google.gson.annotations.SerializedName

/**
 * 到家服务类型
 */
data class ToHomeServiceType(
    @SerializedName("serviceTypeDes")
    val serviceTypeDes: String,
    @SerializedName("serviceTypeName")
    val serviceTypeName: String,
    @SerializedName("thumbIcon")
    val thumbIcon: String,
    @SerializedName("typeId")
    val typeId: Long
)
