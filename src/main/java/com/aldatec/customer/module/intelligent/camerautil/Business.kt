/*
 * A single shared instance holds the camera cloud token and a channel list, both public and
 * mutable. getChannel finds a channel by its uuid, checkOnline reports through a Handler, and
 * StringToAbility turns a comma-separated ability list into bit flags.
 */
package com.aldatec.customer.module.intelligent.camerautil

import android.os.Handler
import com.aldatec.customer.module.intelligent.camerautil.entity.ChannelInfo
import com.lechange.opensdk.api.LCOpenSDK_Api

/** The app's side of the camera cloud: its token, the channels of the family page and the online check. */
class Business private constructor() {
    /**
     * Empty until assigned; checkOnline and the player send it as it stands.
     */
    var token = ""
    /**
     * While null, getChannel returns null for every uuid.
     */
    var channelInfoList: MutableList<ChannelInfo>? = null

    /** What a cloud call answered: the response, or a message when it failed. */
    class RetObject(val resp: Any?, val mMsg: String)

    /** Asks the cloud whether the device is on line; handler gets what 0 with a DeviceOnline.Response, or -1 with a message. */
    fun checkOnline(deviceId: String?, handler: Handler?) {
        /**
         * The cloud call runs on the caller's thread. An IllegalStateException becomes a what -1
         * message instead of escaping.
         */
        val msg = try {
            handler?.obtainMessage(0, RetObject(LCOpenSDK_Api.deviceOnline(token, deviceId), ""))
        } catch (e: IllegalStateException) {
            handler?.obtainMessage(-1, RetObject(null, e.message ?: ""))
        }
        /**
         * With a null handler the cloud call still runs, but nothing is sent.
         */
        msg?.sendToTarget()
    }

    /**
     * Returns the first channel whose deviceCode-index uuid matches, or null.
     */
    fun getChannel(uuid: String?): ChannelInfo? = channelInfoList?.firstOrNull { it.uuid == uuid }

    companion object {
        private val instance = Business()
        private val ABILITIES = listOf("WLAN", "HSEncrypt", "PTZ", "AudioTalk")

        @JvmStatic
        fun getInstance() = instance

        /** The cloud's ability list ("WLAN,HSEncrypt") as bit flags. */
        @JvmStatic
        fun StringToAbility(ability: String): Int {
            val names = ability.split(",")
            // Bit i is set when ABILITIES[i] appears exactly among the names, so "WLAN,PTZ" gives
            // 1 + 4 = 5, and unknown names add nothing.
            return ABILITIES.indices.filter { names.contains(ABILITIES[it]) }.sumOf { 1 shl it }
        }
    }
}
