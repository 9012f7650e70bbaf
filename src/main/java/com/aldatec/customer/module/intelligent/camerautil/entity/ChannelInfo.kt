/*
 * Mutable fields describing one camera channel, defaulting to empty, zero and Offline. uuid joins
 * deviceCode and index, so "ABC" and 2 give "ABC-2", which is the key Business.getChannel matches
 * on.
 */
package com.aldatec.customer.module.intelligent.camerautil.entity

/** One camera channel as the player needs it. */
class ChannelInfo {
    enum class ChannelState { Offline, Online, Upgrade }

    var deviceCode = ""
    var deviceModel = ""
    var encryptMode = 0
    var index = 0
    var name = ""
    var backgroudImgURL = ""
    var cloudMealStates = 0
    var alarmStatus = 0
    var encrypt = 0
    var state = ChannelState.Offline
    private var ability = 0

    fun setAbility(ability: Int) {
        this.ability = ability
    }

    /** Names the channel to the player: device and channel number. */
    val uuid: String
        get() = "$deviceCode-$index"
}
