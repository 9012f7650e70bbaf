/*
 * Holds one image entry parsed by Gson, mapping the JSON keys accessUrl, fileId and thumbImageURL
 * to non-null properties.
 */
package com.aldatec.customer.module.houserenting

import com.google.gson.annotations.SerializedName

data class Image(
        @SerializedName("accessUrl")
        val accessUrl: String,
        @SerializedName("fileId")
        val fileId: Long,
        @SerializedName("thumbImageURL")
        val thumbImageURL: String
)
