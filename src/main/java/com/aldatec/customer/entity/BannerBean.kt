package com.aldatec.customer.entity

/** A banner picture; an "H5" banner links to a web page, others to a screen of the app. */
data class BannerBean(val imagePath: String, val bannerType: String?, val link: String?)
