/*
 * Shows the scanned camera's DID, read from the "device_id" extra, and forwards the same three
 * extras ("device_id", "device_name", "device_rc") under unchanged keys to BindCameraActivity when
 * the add button is tapped, closing this screen as it goes.
 */
package com.aldatec.customer.module.intelligent

import android.os.Bundle
import android.util.Log

import com.aldatec.customer.R
import com.aldatec.customer.base.BaseActivity
import kotlinx.android.synthetic.main.activity_scan_carmra_success.*

class ScanCameraSuccessActivity : BaseActivity(){

    var bundle: Bundle? = null
    var deviceId: String? = null
    var deviceName: String? = null
    var deviceRc: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_carmra_success)
        // The `!!` throws if the activity was started without extras; a missing key only leaves
        // its field null.
        deviceId = intent.extras!!.getString("device_id")
        deviceName = intent.extras!!.getString("device_name")
        deviceRc = intent.extras!!.getString("device_rc")
        Log.e(TAG,deviceId)
        initViewAndEvent()

    }

    private fun initViewAndEvent(){
        tv_camera_id.setText("DID:" + deviceId)
        // The bundle is built once here, so it carries the values read in onCreate.
        bundle = Bundle()
        bundle?.putString("device_id", deviceId)
        bundle?.putString("device_name", deviceName)
        bundle?.putString("device_rc", deviceRc)


        back_left.setOnClickListener { finish() }
        
        btn_add_device.setOnClickListener { openActivityAndFinish(BindCameraActivity::class.java, bundle)}

    }
}
