/*
 * Holds one service record as Gson maps it from JSON. Each property is bound to its same-named key
 * through @SerializedName, with createTime read as a Long and status kept as a raw string.
 */
package com.aldatec.customer.module.housebutler

import com.google.gson.annotations.SerializedName

data class ServiceRecordEntity(@SerializedName("content")
                               val content: String,
                               @SerializedName("createTime")
                               val createTime: Long,
                               @SerializedName("id")
                               val id: Long,
                               @SerializedName("number")
                               val number: String,
                               @SerializedName("status")
                               val status: String)
