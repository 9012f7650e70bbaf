/*
 * Models the device screens. DeviceType is the mutable row AdapterDeviceList binds, and the other
 * classes mirror the reply shapes for device lists, camera detail, sharing, the family page and
 * camera binding.
 */
package com.aldatec.customer.entity

/** One row of the device list: a watch (type 1) or a camera (type 2). */
class DeviceType {
    /**
     * The defaults leave type 0, which the adapter treats like a camera: it shows desc and reads
     * whetherAdmin for the shared label.
     */
    var type = 0
    var deviceId: String? = null
    var title: String? = null
    var hardwareId: Long? = null
    var whetherAdmin = false
    /**
     * This is a drawable resource id passed to setImageResource, not a URL.
     */
    var cover = 0
    /**
     * It is shown only for type 1, as a whole-number percentage.
     */
    var remainingPower = 0
    var desc: String? = null
}

/** A kind of device that can be added: id, what it does, its name and icon. */
class DeviceData(val id: Int, val desc: String, val name: String, val icon: Int)

/** The user's devices: whether a camera is bound, the watch and the cameras. */
class IntelligentDeviceData(val cameraBinding: Boolean, val watchData: WatchData, val cameraListDtoList: List<CameraDto>)

/** The bound watch; hardwareId 0 and remainingPower -1 when there is none. */
class WatchData(val hardwareId: Long, val remainingPower: Int)

/** A camera of the list; whetherAdmin is false for a camera shared with the user. */
class CameraDto(val deviceId: String?, val name: String?, val hardwareId: Long, val whetherAdmin: Boolean, val data: CameraData)

/** One camera's detail: its name, id, share count and channels. */
class CameraDetail(val shareCameraNumber: Int, val name: String?, val cameraId: Long, val data: CameraData)

/** A camera as the camera cloud knows it; status "0" offline, "1" online, "3" upgrading. */
class CameraData(val channels: List<CameraChannel>, val deviceId: String, val deviceModel: String, val ability: String, val status: String)

/**
 * One channel of a camera as CameraData lists it; the fields keep the names the camera cloud uses.
 */
class CameraChannel(val channelId: Int, val channelName: String, val channelPicUrl: String, val csStatus: Int,
                    val alarmStatus: Int, val channelOnline: Boolean)

/** An account a camera is shared with. */
class CameraShareInfo(val customerId: Long, val deviceId: String, val account: String)

/** The family page: the cameras to watch and the address of the watch's location page ("" without a watch). */
class FamilyInteraction(val cameraInfo: List<FamilyCameraInfo>, val familyLocation: String)

/**
 * A camera on the family page: its display name and its cloud data.
 */
class FamilyCameraInfo(val name: String, val data: CameraData)

/** The camera cloud's token for this user. */
class CameraToken(val verificationCamera: String)

/** true when the scanned camera may be bound by this user. */
class CameraIsBind(val verificationCamera: Boolean)

/** What a camera's QR code holds: serial number, device type and safety code. */
class CameraQRCode(val SN: String, val DT: String?, val RC: String?)
