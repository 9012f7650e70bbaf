package com.aldatec.customer.module.housebutler

/**
 * The head of a record's detail. status is "UNTREATED", "ACCEPTED" or "FINISHED"; time is in milliseconds.
 */
data class BaseInfo(val status: String,
                    val number: String?,
                    val content: String?,
                    val time: Long,
                    val images: List<Image>)
