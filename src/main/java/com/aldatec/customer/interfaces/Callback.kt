/*
 * A single-method listener that passes an Int back to its caller.
 */
package com.aldatec.customer.interfaces

interface Callback {
    fun callback(data: Int)
}
