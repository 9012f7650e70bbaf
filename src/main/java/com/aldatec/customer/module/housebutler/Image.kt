/*
 * Gson model for one image, mapping the JSON fields accessUrl, fileId and thumbImageURL to
 * immutable properties.
 */
package com.aldatec.customer.module.housebutler

import com.google.gson.annotations.SerializedName

data class Image(
        @SerializedName("accessUrl")
        val accessUrl: String,
        @SerializedName("fileId")
        val fileId: Int,
        @SerializedName("thumbImageURL")
        val thumbImageURL: String
)
