/*
 * Gson model of one image: its file id, path and thumbnail, read from the annotated JSON keys.
 */
package com.aldatec.customer.module.homeservice

import com.google.gson.annotations.SerializedName

data class Image(
        @SerializedName("fileId")
        val fileId: Int,
        @SerializedName("path")
        val path: String,
        @SerializedName("thumbImage")
        val thumbImage: String
)
