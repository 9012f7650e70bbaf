/*
 * Formats epoch milliseconds with a new SimpleDateFormat on each call, in Locale.CHINA and the
 * default time zone. getToday, getTimeFormatString and getSecond each fix the pattern.
 */
package com.aldatec.customer.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object DateUtil {
    fun getToday(): String = getCustomFormat(System.currentTimeMillis(), "yyyy-MM-dd")

    fun isThisYear(date: Date): Boolean {
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        calendar.time = date
        return calendar.get(Calendar.YEAR) == year
    }

    fun getTimeFormatString(time: Long): String = getCustomFormat(time, "yyyy-MM-dd HH:mm")

    fun getCustomFormat(time: Long, pattern: String): String = SimpleDateFormat(pattern, Locale.CHINA).format(Date(time))

    /**
     * Java sees this as customFormatOf, which keeps it apart from the two-argument getCustomFormat
     * taking the same long and String. Its body calls that one, not itself.
     */
    @JvmName("customFormatOf")
    fun Long.getCustomFormat(pattern: String): String = getCustomFormat(this, pattern)

    fun Long.getSecond(): String = getCustomFormat(this, "yyyy-MM-dd HH:mm:ss")
}
