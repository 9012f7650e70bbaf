/*
 * Wraps one Gson-parsed response payload of type T together with the server message, response code
 * and success flag.
 */
package com.aldatec.customer.module.heath

import com.google.gson.annotations.SerializedName

data class CommonEntity<T>(@SerializedName("data") val data: T,
                           @SerializedName("message") val message: String,
                           @SerializedName("responseCode") val responseCode: Int,
                           @SerializedName("success") val success: Boolean )
