/*
 * Hands out EventBus's default bus, so every poster and subscriber shares one bus.
 */
package com.aldatec.customer.event

import org.greenrobot.eventbus.EventBus

object EventUtil {
    @JvmStatic
    fun getInstance(): EventBus = EventBus.getDefault()
}
