package com.aldatec.customer.entity

/** A signed-in user's token pair; sign-in also tells whether the user is a certified resident. */
data class TokenBean(val accessToken: String, val refreshToken: String, val propertyAuth: Boolean)
