/*
 * Values go through their decimal strings, so BigDecimal sees 0.1 rather than the nearest binary
 * value, and results round half up.
 */
package com.aldatec.customer.utils

import java.math.BigDecimal
import java.math.RoundingMode

/** Money arithmetic in decimal, so that e.g. 3 x 19.9 is 59.7 and not 59.699997. */
object ArithmeticUtils {
    /** Two decimals, e.g. 0.0 gives "0.00" and 12.5 gives "12.50". */
    fun format(value: Double): String = BigDecimal(value.toString()).setScale(2, RoundingMode.HALF_UP).toPlainString()

    /**
     * Rounds to scale places, e.g. 3, 0.1f and 2 give 0.30, returned as 0.3.
     */
    fun mul(a: Int, b: Float, scale: Int): Double =
        BigDecimal(a).multiply(BigDecimal(b.toString())).setScale(scale, RoundingMode.HALF_UP).toDouble()
}
