package com.aldatec.customer.entity

/** The latest release the server offers. */
data class VersionBean(val latestVersion: String, val versionCode: Int, val downloadUrl: String)
