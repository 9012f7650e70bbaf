/*
 * Walks the user through putting a camera on Wi‑Fi and then registering it with the account.
 * Tapping the animated view calls startConfig, which gives the camera id, Wi‑Fi name and password
 * to the config SDK with mHandler as the reply target, and arms a 60 s stop timer and a 10 s first
 * online check. mHandler is the hub: it takes the SDK's 1000 success code and the activity's own
 * codes. Each online check goes through Business.checkOnline, and its replies land on
 * checkOnlineHandler, which either retries every 2 s against the shared time budget or, once the
 * device reports online, clears isOffline and posts successOnline. That runs bindDevice, whose
 * server success posts successAddDevice to show the complete button and set RESULT_OK.
 */
package com.aldatec.customer.module.intelligent

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.app.ActivityCompat
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.google.gson.reflect.TypeToken
import com.lechange.opensdk.api.bean.DeviceOnline
import com.lechange.opensdk.configwifi.LCOpenSDK_ConfigWifi
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.aldatec.customer.R
import com.aldatec.customer.base.BaseActivity
import com.aldatec.customer.entity.DeviceBaseEntity
import com.aldatec.customer.module.intelligent.camerautil.Business
import com.aldatec.customer.module.intelligent.camerautil.ProgressDialog
import com.aldatec.customer.network.ResponseConfig
import com.aldatec.customer.utils.AppSharePreferenceMgr
import com.aldatec.customer.utils.JsonUtil
import com.aldatec.customer.widget.ChangeLightImageView
import com.aldatec.customer.widget.DiffuseView

class ConfigCameraActivity : BaseActivity(), View.OnClickListener {
    var builder: AlertDialog.Builder? = null
    /**
     * These message codes share mHandler with the config SDK's replies, so they must stay distinct
     * from 1000.
     */
    private val startPolling = 16
    private val successOnline = 17//停止等待
    private val asyncWaitOnlineTimeOut = 18//等待上线超时
    private val successAddDevice = 19//添加成功

    private var cameraId:String?=null
    private var cameraName: String?=null
    private var wifiName:String?=null
    private var wifiPwd:String?=null

    private var cameraRc:String?=null

    /**
     * mHandler receives both the SDK's results and the activity's own codes; checkOnlineHandler
     * receives only replies from Business.checkOnline.
     */
    private var mHandler: Handler? = null
    private var checkOnlineHandler: Handler? = null
    private val PROGRESS_TIMEOUT_TIME = 60 * 1000 // max 60s
    /**
     * Stays true until the first online report. Both handlers check it, so once it is false, later
     * SDK 1000 replies and online-check replies do nothing. It is not set back to true here.
     */
    private var isOffline = true
    /**
     * Retry budget shared by both retry paths: a -1000 reply spends 1 and an offline reply spends
     * 2. Starting from 25, offline replies retry at 25, 23, … 1, which is 13 retries 2 s apart.
     * The 14th reply, at -1, gives up and restores 25.
     */
    private var time = 25

    /**
     * Starts as query; the SDK's 1000 success switches it to wifipair, which changes how the
     * online and failure replies below are handled.
     */
    private var mConfigStatus = ConfigStatus.query

    private var mProgressDialog: ProgressDialog? = null
    /**
     * Posted by startConfig with a 60 s delay, so the SDK config stops even when no success reply
     * arrives.
     */
    private val progressRun = Runnable {
        //60秒时，停止配网
        stopConfig()
    }
    /**
     * Fires once, 10 s after startConfig. Going through a startPolling message lets the 2 s
     * retries reuse the same handler case.
     */
    private val progressPoll = object : Runnable {
        override fun run() {
            //轮询一次，检查设备是否上线
            if (mHandler != null) {
                mHandler!!.obtainMessage(startPolling).sendToTarget()
            }
        }
    }

    /**
     * Compares the clicked view with fresh lookups of the back and complete buttons; any other
     * view is ignored.
     */
    override fun onClick(v: View?) {
        if (v == findViewById<ChangeLightImageView>(R.id.back_left)) {
            finish()
        } else if (v == findViewById<Button>(R.id.btn_complete)) {
            openActivity(IntelligentDeviceActivity::class.java)
        }
    }

    /**
     * Confirm restarts the Wi‑Fi config and cancel closes the screen.
     */
    private fun showDialog(msg: String) {
        val listener = DialogInterface.OnClickListener { dialog, which ->
            when (which) {
                DialogInterface.BUTTON_POSITIVE -> startConfig()
                DialogInterface.BUTTON_NEGATIVE -> finish()
            }
        }
        val builder = AlertDialog.Builder(this)
        builder.setTitle("提示")
        builder.setMessage(msg)
        //操作和监听的绑定
        builder.setPositiveButton("确认", listener)
        builder.setNegativeButton("取消", listener)
        builder.create().show()


    }

    /**
     * 设备配网类型
     */
    private enum class ConfigStatus {
        /**
         * 轮询检测完成
         */
        query,
        /**
         * wifi配网完成
         */
        wifipair,
        /**
         * 有线配网完成
         */
        wired
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_begin_config)
        initBundleData()
        initViewAndEvent()
    }

    private fun initBundleData() {
        // The intent must carry extras; with none, bundle is null and the getString calls throw.
        val bundle = intent.extras
        cameraId = bundle.getString("camera_id")
        cameraName = bundle.getString("camera_name")
        wifiName = bundle.getString("wifi_name")
        wifiPwd = bundle.getString("wifi_pwd")
        cameraRc = bundle.getString("camera_rc")
    }

    @SuppressLint("HandlerLeak")
    private fun initViewAndEvent() {
        mProgressDialog = findViewById(R.id.query_load)
        mHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)

                Log.e(TAG,"msg.what" + msg.what)
                when (msg.what) {
                    // Taken only while still offline. It switches to wifipair, stops the SDK and
                    // cancels the pending 10 s poll, so the next online check comes from here
                    // instead.
                    1000 -> if (isOffline) {
                        //收到配网返回，Code 为 1000 时：配网成功
                        Log.e(TAG,"无线配对...")
                        mConfigStatus = ConfigStatus.wifipair
                        showToast(" 配置网络成功")
                        stopConfig()
                        if (mHandler != null) {
                            mHandler!!.removeCallbacks(progressPoll)
                        }
                        checkDeviceOnline()
                    }
                    startPolling ->
                        //轮询检测当前登录设备是否在线
                        checkDeviceOnline()
                    // Only logged; no retry or UI change follows.
                    asyncWaitOnlineTimeOut ->
                        //等待上线超时
                        Log.e(TAG,"checkIsOnlineTimeOut")
                    // The device is online, so it is registered with the server.
                    successOnline ->{
                        Log.e(TAG,"successOnline")
                        bindDevice()
                    }
                    successAddDevice ->{
                        Log.e(TAG,"SuccessAddDevice")
                        showToast("添加设备成功")
                        findViewById<DiffuseView>(R.id.config_view).stop()
                        findViewById<Button>(R.id.btn_complete).visibility= View.VISIBLE
                        findViewById<DiffuseView>(R.id.config_view).visibility= View.GONE
                        // Marks the screen's result as OK for the caller; the screen stays open
                        // until back or complete is pressed.
                        setResult(Activity.RESULT_OK)
                    }
                }
            }
        }
        checkOnlineHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                if (isOffline) {
                    // Each reply is expected to carry a Business.RetObject in msg.obj, and the
                    // cast runs before the code is checked.
                    val retObject = msg.obj as Business.RetObject
                    when (msg.what) {
                        -1000 -> {
                            // Once the budget is used up, this branch does nothing, so polling
                            // ends with no toast.
                            if (time>0) {
                                Log.e(TAG,"code:-1000..... try again checkOnline")
                                time -= 1
                                if (mHandler != null) {
                                    // The next check runs 2 s later.
                                    mHandler!!.sendMessageDelayed(mHandler!!.obtainMessage(startPolling), 2 * 1000L)
                                }
                            }
                        }
                        //获取设备在线状态，不防超时
                        0 -> {
                            //判断，收到消息返回为成功时：RET_SUCCESS
                            val rsp = retObject.resp as DeviceOnline.Response
                            //从Json对象里面根据Name的键“onLine”中获得值。用于判断设备是否在线
                            val onLine = rsp.data.onLine
                            // Online is the string "1"; any other value counts as offline.
                            if (onLine == "1") {
                                when (mConfigStatus) {
                                    ConfigStatus.query ->{
                                        Log.e(TAG,"轮询....")
                                        stopConfig()
                                    }
                                    ConfigStatus.wifipair ->
                                        //wifi配网
                                        mProgressDialog?.setStop()
                                    ConfigStatus.wired ->
                                        //有线配网
                                        Log.e(TAG,"有线配对....")
                                }
                                //收到配网成功返回，并且查询设备在线返回为“在线”时
                                //如果为在线：JSON 中回复：1 （String 类型）
                                isOffline = false
                                // isOffline is cleared before this post, so any later reply is
                                // dropped and successOnline is posted once.
                                if (mHandler != null) {
                                    mHandler!!.obtainMessage(successOnline).sendToTarget()
                                }
                            } else {
                                // In wired mode an offline reply is final, and no retry is
                                // scheduled.
                                if (mConfigStatus === ConfigStatus.wired) {
                                    Log.e(TAG,"offline..... wired")
                                    showToast("设备离线")
                                } else {
                                    if (time>0) {
                                        Log.e(TAG,"offline..... try again checkOnline")
                                        time -= 2
                                        if (mHandler != null) {
                                            // The next check runs 2 s later.
                                            mHandler!!.sendMessageDelayed(mHandler!!.obtainMessage(startPolling), 2 * 1000L)
                                        }
                                    } else {
                                        // Retries are exhausted: the animation stops, and time
                                        // goes back to 25 so a later startConfig gets a full
                                        // budget.
                                        Log.e(TAG,"offline..... try again max")
                                        findViewById<DiffuseView>(R.id.config_view).stop()
                                        time = 25
                                        showToast("设备离线")
                                    }
                                }
                            }
                        }
                        else -> {
                            // Any other code counts as a failed check. In query mode the SDK
                            // config is also stopped, and the reply's own message is shown.
                            when (mConfigStatus) {
                                ConfigStatus.query ->{
                                    Log.e(TAG,"轮询失败....")
                                    stopConfig()
                                    mProgressDialog?.setStop()
                                }
                                ConfigStatus.wifipair ->
                                    //wifi配网
                                    mProgressDialog?.setStop()
                                ConfigStatus.wired ->
                                    //有线配网
                                    Log.e(TAG,"有线配对失败....")
                            }
                            showToast(retObject.mMsg)
                        }
                    }
                }
            }
        }

        val headTitle = findViewById<TextView>(R.id.tv_page_name)
        headTitle.text = "配置摄像机"
        findViewById<ChangeLightImageView>(R.id.back_left).setOnClickListener(this)
        findViewById<Button>(R.id.btn_complete).setOnClickListener(this)

        // Tapping the animated view starts its animation and the config; startConfig calls start()
        // on it again.
        findViewById<DiffuseView>(R.id.config_view)?.setOnItemSelectListener(object : DiffuseView.OnViewClickListener{
            override fun onViewClick() {
                findViewById<DiffuseView>(R.id.config_view)?.start()
                startConfig()
            }
        })
    }


    /**
     * Registers the camera with the account, using the ids, name and Wi‑Fi name taken from the
     * intent extras.
     */
    private fun bindDevice(){
        val token = AppSharePreferenceMgr.get(mContext, "tokentest", "") as String
        OkGo.post<String>("https://api.example/mc/save/camera.json")
                .params("access_token",token)
                .params("code",cameraRc)
                .params("deviceId",cameraId)
                .params("name",cameraName)
                .params("wifi",wifiName)
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        Log.e(TAG, response?.body().toString())
                        val type = object : TypeToken<DeviceBaseEntity<*>>() { }.type
                        val mDeviceBaseEntity = JsonUtil.fromJson<DeviceBaseEntity<*>>(response?.body(), type)

                        // Only a SUCCESS responseCode moves the screen on; for any other code
                        // nothing is posted and no message is shown.
                        if (mDeviceBaseEntity.responseCode == ResponseConfig.SUCCESS){
                            if (mHandler != null) {
                                mHandler!!.obtainMessage(successAddDevice).sendToTarget()
                            }

                        }
                    }
                })
    }
    /**
     * 检查设备是否在线
     */
    private fun checkDeviceOnline() {
        // Replies arrive asynchronously on checkOnlineHandler, not on mHandler.
        Business.getInstance().checkOnline(cameraId, checkOnlineHandler)
    }

    /**
     * Leaving the screen stops the SDK config, but the timers on mHandler keep running until
     * onDestroy.
     */
    override  fun onPause() {
        super.onPause()
        stopConfig()
    }

    /**
     * Wifi 配网开始
     */
    private fun startConfig() {
        findViewById<DiffuseView>(R.id.config_view).start()
        if (mHandler != null) {
            // Config stops after 60 s whatever the outcome, and the first online check runs at 10
            // s; a config already running gives up its timeout, poll and pending retry to this one.
            mHandler!!.removeCallbacks(progressRun)
            mHandler!!.postDelayed(progressRun, PROGRESS_TIMEOUT_TIME.toLong())
        }
        if (mHandler != null) {
            mHandler!!.removeCallbacks(progressPoll)
            mHandler!!.removeMessages(startPolling)
            mHandler!!.postDelayed(progressPoll, 10 * 1000L)
        }
        // mHandler is given to the SDK so that its result codes, such as 1000, reach the same
        // handler as the activity's own codes.
        LCOpenSDK_ConfigWifi.configWifiStart(cameraId, wifiName, wifiPwd, "", mHandler)
    }

    override  fun onDestroy() {
        if (mHandler != null) {
            // Passing null removes every pending runnable and message, so no poll, retry or
            // timeout runs after the activity is gone.
            mHandler!!.removeCallbacksAndMessages(null)
        }
        if (checkOnlineHandler != null) {
            checkOnlineHandler!!.removeCallbacksAndMessages(null)
        }
        if (mHandler != null) {
            mHandler!!.removeCallbacks(progressRun)
        }
        if (mHandler != null) {
            mHandler!!.removeCallbacks(progressPoll)
        }
        super.onDestroy()
    }

    /**
     * 停止配网
     */
    private fun stopConfig() {
        LCOpenSDK_ConfigWifi.configWifiStop()
    }

    /**
     * Starts the config right away only below Android M or when fine location is already granted;
     * otherwise it does nothing.
     */
    private fun configCamera() {
        val beforeMarshmallow = Build.VERSION.SDK_INT < Build.VERSION_CODES.M
        val locationGranted = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        if (beforeMarshmallow || locationGranted) {
            startConfig()
        }
    }

    /**
     * requestCode is not checked. Any request with exactly one granted result starts the config;
     * anything else, including an empty result array, shows the location toast.
     */
    override  fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (grantResults.size == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startConfig()
        } else {
            showToast("位置服务已被禁止，请在《权限管理》打开")
        }
    }


}
