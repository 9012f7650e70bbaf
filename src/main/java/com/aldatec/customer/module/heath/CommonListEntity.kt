/*
 * Same response envelope as CommonEntity, but its data field holds a list of T, for endpoints that
 * return several items.
 */
package com.aldatec.customer.module.heath

import com.google.gson.annotations.SerializedName

data class CommonListEntity<T>(@SerializedName("data") val data: List<T>,
                               @SerializedName("message") val message: String,
                               @SerializedName("responseCode") val responseCode: Int,
                               @SerializedName("success") val success: Boolean )
