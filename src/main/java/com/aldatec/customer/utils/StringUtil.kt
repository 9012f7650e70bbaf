/*
 * matches needs the whole string to fit, so spaces or a +86 prefix fail.
 */
package com.aldatec.customer.utils

object StringUtil {
    /** A mainland mobile number: 11 digits starting 13-19. */
    fun isPhoneLegal(phone: String): Boolean = Regex("1[3-9]\\d{9}").matches(phone)
}
