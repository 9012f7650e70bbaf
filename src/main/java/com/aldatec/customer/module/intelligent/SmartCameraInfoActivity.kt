/*
 * Shows one smart camera's details and offers rename, share, offline-help and unbind actions. It
 * takes the device id and online flag from the launching intent, then fetches the camera detail
 * with the stored access token. The response does not touch views directly: it is posted as a
 * SimpleEvent (type 29, value REQUEST_DATA) and applied by updateUI on the main thread. That event
 * only arrives while the screen is registered with EventUtil, which happens in onCreate and
 * onRestart and is undone in onPause. The cameraId and channelId filled in by the event are what
 * the rename and share screens receive. A rename comes back through onActivityResult, and
 * unbinding goes through a confirmation dialog and then a DELETE request that closes the screen on
 * success.
 */
package com.aldatec.customer.module.intelligent

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.aldatec.customer.GlobalApi
import com.aldatec.customer.R
import com.aldatec.customer.base.BaseActivity
import com.aldatec.customer.entity.CameraDetail
import com.aldatec.customer.entity.DeviceBaseEntity
import com.aldatec.customer.event.EventUtil
import com.aldatec.customer.event.SimpleEvent
import com.aldatec.customer.network.ResponseConfig
import com.aldatec.customer.network.StringDialogCallBack
import com.aldatec.customer.ui.dialog.DialogLoginOut
import com.aldatec.customer.utils.AppSharePreferenceMgr
import com.aldatec.customer.utils.JsonUtil
import com.aldatec.customer.widget.ChangeLightImageView

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SmartCameraInfoActivity : BaseActivity(), View.OnClickListener{

    /**
     * Read from the "deviceId" extra; sent with both the detail and unbind requests and passed on
     * to the share screen.
     */
    private var deviceId:String?=null
    private var isOnline:Boolean = false
    /**
     * Stays 0 until the detail event arrives, so opening the rename screen before then sends
     * camera id 0.
     */
    private var cameraId:Long =0
    /**
     * Like cameraId, this is 0 until the detail event has set it from the first channel.
     */
    private var channelId=0
    /**
     * Event value that tags the detail result, so updateUI can tell it apart from other type-29
     * events.
     */
    private var REQUEST_DATA=2

    /**
     * Used as both the request code and the expected result code; SmartCameraNameActivity replies
     * with setResult(2, ...), which matches.
     */
    val MODIFY_CAMERA_NAME=2
    val UNBIND=2
    /**
     * Set by initData and reused by unBindCamera, so unbinding depends on a detail fetch having
     * run first (onCreate does this).
     */
    private var strToken:String?=null

    override fun onClick(v: View?) {
        // A fresh Bundle per click carries only the extras for the chosen target screen.
        val bundle= Bundle()
        when(v?.id){
            R.id.back_left ->{
                finish()
            }
            R.id.llayout_camera_name ->{
                bundle.putLong("camera_id",cameraId)
                openActivityForResult(SmartCameraNameActivity::class.java,MODIFY_CAMERA_NAME,bundle)
            }
            R.id.rlayout_share_camera ->{
                bundle.putInt("channelId",channelId)
                bundle.putString("deviceId",deviceId)
                openActivity(ShareCameraActivity::class.java,bundle)
            }
            R.id.btn_unbind ->{
                showDialog("您确定要解绑智能摄像机吗？\n这将会重置智能摄像机为初始状态，\n摄像机分享也将会被清除", "解除绑定")
            }
            R.id.layout_camera_off ->{
                // This layout is only visible when isOnline is false (see initViewAndEvent).
                bundle.putString("device_type","camera")
                openActivity(SmartCameraOffReasonActivity::class.java,bundle)
            }
        }
    }

    override fun onRestart() {
        super.onRestart()
        // onPause unregistered this screen, so the fetched detail could not reach it otherwise.
        EventUtil.getInstance().register(this)
        // Refetches the detail each time the screen returns from the stopped state, so the name
        // and share count are reloaded.
        initData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_smart_camera)
        // Registration must come before initData, so the screen can receive the event that the
        // response posts.
        EventUtil.getInstance().register(this)
        initBundleData()
        initData()
        initViewAndEvent()
    }

    override fun onPause() {
        super.onPause()
        EventUtil.getInstance().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateUI(simpleEvent: SimpleEvent) {
        val eventValue = simpleEvent.mEventValue
        // Only events of type 29 are handled here; all others are ignored.
        when(simpleEvent.mEventType){
            29->{
                when(eventValue){
                    REQUEST_DATA ->{
                        // The cast relies on initData posting a CameraDetail as the data of this
                        // event.
                        var cameraDetail=simpleEvent.getData() as CameraDetail
                        val tvShareNumber=findViewById<TextView>(R.id.tv_number_info)
                        tvShareNumber.text="摄像机已经分享给${cameraDetail.shareCameraNumber}个用户"
                        var tvCameraName=findViewById<TextView>(R.id.tv_camera_name)
                        tvCameraName.text=cameraDetail.name
                        //camera_id
                        cameraId=cameraDetail.cameraId
                        //获取channel_id
                        channelId= cameraDetail.data.channels[0].channelId

                    }
                    UNBIND ->{

                    }
                }

            }
        }
    }

    private fun initBundleData() {
        // Both values come from the launching intent's extras; a missing online flag reads as
        // false.
        deviceId=intent.extras.getString("deviceId")
        isOnline=intent.extras.getBoolean("deviceIsOnline")
    }

    //获取网络数据
    private fun initData(){
        // Reads the access token from shared preferences, using an empty string as the default.
        strToken= AppSharePreferenceMgr.get(this, "tokentest", "") as String
        OkGo.get<String>(GlobalApi.getCameraDetail)
            .params("access_token",strToken)
            .params("deviceId",deviceId)
            .execute(object :StringDialogCallBack(this){
                override fun onSuccess(response: Response<String>?) {
                    val type=object :TypeToken<DeviceBaseEntity<CameraDetail>>(){}.type
                    val baseEntity=Gson().fromJson<DeviceBaseEntity<CameraDetail>>(response?.body(),type)
                    // Any other response code is dropped without a message, so the views keep
                    // their layout defaults.
                    if (baseEntity.responseCode== ResponseConfig.SUCCESS){
                        Log.e(TAG,"请求成功")
                        //发送event
                        EventUtil.getInstance()
                            .post(SimpleEvent(29,REQUEST_DATA,
                                baseEntity.data))
                    }
                }
            })
        }

    private fun initViewAndEvent() {
        val tvTitle=findViewById<TextView>(R.id.tv_page_name)
        tvTitle.text="智能摄像头"

        findViewById<TextView>(R.id.tv_page_name).setTextColor(resources.getColor(R.color.ui_white))
        // The online flag decides the badge, the background image, and whether the offline-reason
        // entry is visible.
        if (isOnline){
            val tvCameraOn=findViewById<TextView>(R.id.tv_camera_on)
            tvCameraOn.visibility=View.VISIBLE
            val layoutCameraOff=findViewById<LinearLayout>(R.id.layout_camera_off)
            layoutCameraOff.visibility=View.GONE
            val iv=findViewById<ImageView>(R.id.iv_bg)
            iv.setImageResource(R.drawable.camera_on)
        }else{
            val tvCameraOn=findViewById<TextView>(R.id.tv_camera_on)
            tvCameraOn.visibility=View.GONE
            val layoutCameraOff=findViewById<LinearLayout>(R.id.layout_camera_off)
            layoutCameraOff.visibility=View.VISIBLE
            val iv=findViewById<ImageView>(R.id.iv_bg)
            iv.setImageResource(R.drawable.camera_off)
        }
        findViewById<LinearLayout>(R.id.layout_camera_off).setOnClickListener(this)
        findViewById<ChangeLightImageView>(R.id.back_left).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.llayout_camera_name).setOnClickListener(this)
        findViewById<Button>(R.id.btn_unbind).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlayout_share_camera).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlayout_share_camera).setOnClickListener(this)
    }

    /**
     * The title is the question text and content becomes the positive button label; the negative
     * button ("返回") only dismisses the dialog.
     */
    private fun showDialog(title: String, content: String) {
        var dialog = DialogLoginOut(mContext, R.layout.item_dialog_loginout)
        dialog.setTitle(title)
        dialog.setNoOnclickListener("返回", object : DialogLoginOut.OnPassiveOnclickListener {
            override fun onNoClick() {
                dialog.dismiss()
            }
        })
        dialog.setYesOnclickListener(content, object : DialogLoginOut.OnPositiveOnclickListener {
            override fun onYesClick() {
                //请求解除绑定
                unBindCamera()
                dialog.dismiss()
            }
        })
        dialog.show()
    }
    //解除绑定
    private fun unBindCamera() {
        OkGo.delete<String>("https://service.example/mc/camera/remove.json")
            .params("access_token",strToken)
            .params("deviceId",deviceId)
            .isSpliceUrl(true)
            .execute(object :StringDialogCallBack(this){
                override fun onSuccess(response: Response<String>?) {
                    val type=object :TypeToken<DeviceBaseEntity<Any>>(){}.type
                    val baseEntity=JsonUtil.fromJson<DeviceBaseEntity<Any>>(response?.body(),type)
                    // On success the screen closes; other response codes leave it open without a
                    // message.
                    if (baseEntity.responseCode==ResponseConfig.SUCCESS){
                        showToast("解除绑定成功")
                        finish()
                    }
                }
            })

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Example: the rename screen returns result 2 with "camera_name", and the request code was
        // 2, so the label is updated locally without a refetch.
        if(resultCode==MODIFY_CAMERA_NAME&&requestCode==MODIFY_CAMERA_NAME&&data!=null){
            val txt=data.getStringExtra("camera_name")
            val tvCameraName=findViewById<TextView>(R.id.tv_camera_name)
            tvCameraName.text=txt.toString()
        }
    }
}
