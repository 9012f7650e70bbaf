/*
 * Gson model of one process step, holding a message, a time value and a type.
 */
package com.aldatec.customer.module.housebutler

import com.google.gson.annotations.SerializedName

data class Proces(
        @SerializedName("mess")
        val mess: String,

        @SerializedName("time")
        val time: Long,

        @SerializedName("type")
        val type: String
)
