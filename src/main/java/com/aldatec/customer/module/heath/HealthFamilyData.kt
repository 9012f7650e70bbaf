/*
 * Gson-mapped record of one family member's health entry, each JSON key bound to the property of
 * the same name.
 */
package com.aldatec.customer.module.heath

import com.google.gson.annotations.SerializedName

data class HealthFamilyData(
        @SerializedName("avatar")
        val avatar: String,
        @SerializedName("customerId")
        val customerId: Long,
        @SerializedName("name")
        val name: String,
        @SerializedName("relationship")
        val relationship: String,//关系
        @SerializedName("totalStatus")
        val totalStatus: String//健康状态
)
