/*
 * Gson model pairing a base information object with its ordered list of process steps.
 */
package com.aldatec.customer.module.housebutler

import com.google.gson.annotations.SerializedName

data class RecordDetailEntity(

        @SerializedName("baseInfo")
        val baseInfo: BaseInfo,

        @SerializedName("process")
        val process: List<Proces>

)
