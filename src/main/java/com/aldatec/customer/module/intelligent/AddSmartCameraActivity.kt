/*
 * Scans a camera QR code. When a code parses into a CameraQRCode with an SN, it stops spotting and
 * asks the server whether that device is still free to bind. The SN, DT and RC are stored in the
 * shared bundle field, which goes to ScanCameraSuccessActivity when verificationCamera is true;
 * otherwise a dialog lets the user resume scanning. Tokens are read once in initView, and a
 * TOKEN_INVALID reply starts a refresh using the stored refresh token. The camera starts in
 * onCreate and onRestart and stops in onStop.
 */
package com.aldatec.customer.module.intelligent

import android.content.Context
import android.os.Bundle
import android.os.Vibrator
import android.support.v7.app.AlertDialog
import cn.bingoogolapple.qrcode.core.QRCodeView
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.aldatec.customer.R
import com.aldatec.customer.base.BaseActivity
import com.aldatec.customer.entity.CameraIsBind
import com.aldatec.customer.entity.CameraQRCode
import com.aldatec.customer.entity.DeviceBaseEntity
import com.aldatec.customer.network.ResponseConfig
import com.aldatec.customer.network.StringDialogCallBack
import com.aldatec.customer.utils.AppSharePreferenceMgr
import com.aldatec.customer.utils.JsonUtil
import com.aldatec.customer.utils.RefreshTokenUtil
import kotlinx.android.synthetic.main.activity_add_smart_camera.*

/**
 * 添加智能摄像机
 */
class AddSmartCameraActivity : BaseActivity(), QRCodeView.Delegate {

    var strToken: String? = null
    var refreshToken: String? = null
    // One bundle is reused across scans; each accepted scan overwrites the device_id, device_name
    // and device_rc keys before the check runs.
    val bundle: Bundle = Bundle()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_smart_camera)
        initView()
        initData()
    }

    private fun initView() {
        strToken = AppSharePreferenceMgr.get(this, "tokentest", "") as String
        refreshToken = AppSharePreferenceMgr.get(this, "current_refresh_token", "") as String
        tv_page_name.text = "添加智能摄像机"
        back_left.setOnClickListener { finish() }
        qrcode_view.setDelegate(this)
    }

    private fun initData() {
        qrcode_view.startCamera()
        qrcode_view.startSpotAndShowRect()

        qrcode_view.changeToScanQRCodeStyle() // 切换成扫描二维码样式
    }

    // onCreate does not run again when the screen returns from the background, so the camera
    // stopped in onStop is restarted here.
    override fun onRestart() {
        super.onRestart()
        initData()
    }

    override fun onStop() {
        qrcode_view.stopCamera()
        super.onStop()
    }

    override fun onDestroy() {
        qrcode_view.onDestroy()
        super.onDestroy()
    }

    //打开相机出错
    override fun onScanQRCodeOpenCameraError() {

    }

    //提示后可继续扫描其他设备
    private fun showDialog(content: String) {
        val builder = AlertDialog.Builder(mContext)
        builder.setMessage(content)
        // Undoes the stopSpot from onScanQRCodeSuccess by restarting the camera, the scan frame
        // and spotting; the button also closes the dialog.
        builder.setPositiveButton("扫描其他设备") { dialog, which ->
            qrcode_view.startCamera()
            qrcode_view.showScanRect()
            qrcode_view.startSpot()
        }
        builder.create().show()
    }

    override fun onScanQRCodeSuccess(result: String?) {
        vibrate()// 振动
        // A null result, or a code that is not a camera's (a web link, plain text), is ignored after
        // the vibration, and spotting keeps running.
        if (null != result) {
            val cameraQRCode = try { JsonUtil.fromJson(result,CameraQRCode::class.java) } catch (e: JsonSyntaxException) { null }
            if (cameraQRCode?.SN == null) return
            bundle.putString("device_id",cameraQRCode.SN)
            bundle.putString("device_name",cameraQRCode.DT)
            bundle.putString("device_rc",cameraQRCode.RC)

            // A readable camera code therefore vibrates twice: once for any decoded code and once
            // when it is accepted.
            vibrate()// 振动
            // Spotting stays stopped while the check runs, so no second code can start another
            // request; it resumes only through the dialog button.
            qrcode_view.stopSpot()
            checkDeviceBindOrNot(cameraQRCode.SN)
        }
    }

    /**
     * 检测该设备是否绑定其他用户
     */
    private fun checkDeviceBindOrNot(sn: String) {
        OkGo.get<String>("https://api.example/mc/verification/camera.json")
                .params("deviceId", sn)
                .params("access_token", strToken)
                .execute(object : StringDialogCallBack(this) {
                    override fun onSuccess(response: Response<String>?) {
                        val type = object : TypeToken<DeviceBaseEntity<CameraIsBind>>() {

                        }.type
                        val cameraIsBind = JsonUtil.fromJson<DeviceBaseEntity<CameraIsBind>>(response?.body(), type)
                        // Response codes other than SUCCESS and TOKEN_INVALID match no branch, so
                        // nothing is shown.
                        when(cameraIsBind.responseCode){
                            ResponseConfig.SUCCESS->{
                                if(cameraIsBind.data.verificationCamera){
                                    openActivity(ScanCameraSuccessActivity::class.java, bundle)
                                }else{
                                    showDialog("该智能设备已经被其他用户绑定！")
                                }
                            }
                            ResponseConfig.TOKEN_INVALID->{
                                showToast("当前登录失效")
                                // This uses the refresh token read once in initView, not a fresh
                                // value from preferences.
                                RefreshTokenUtil.refreshToken(mContext, refreshToken)
                            }
                        }

                    }
                })
    }

    private fun vibrate() {
        val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        vibrator.vibrate(200)
    }
}
