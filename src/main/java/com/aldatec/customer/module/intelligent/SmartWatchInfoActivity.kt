package com.aldatec.customer.module.intelligent

import com.aldatec.customer.ui.activity.SimplePageActivity

/** Opened from the device list with the watch's "hardwareId". */
class SmartWatchInfoActivity : SimplePageActivity("智能手表")
