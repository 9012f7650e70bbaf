/*
 * Response codes that answers' responseCode is compared against.
 */
package com.aldatec.customer.network

object ResponseConfig {
    const val SUCCESS = 1001
    /** The access token is missing, unknown or expired. */
    const val TOKEN_INVALID = 1003
}
