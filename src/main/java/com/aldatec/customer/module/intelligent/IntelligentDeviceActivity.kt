/*
 * Lists the user's smart devices (one watch and any number of cameras) fetched from the server,
 * and sends row taps to the matching detail screen. onCreate registers on the event bus, builds
 * the views and then calls initData. initData's network callback does not touch the views; it
 * posts a SimpleEvent of type 27 carrying SUCCESS with the data, or ERROR. updateUI handles that
 * event on the main thread and either shows the empty page or rebuilds the rows with a header
 * count. onRestart runs the fetch again, and onDestroy unregisters from the bus.
 */
package com.aldatec.customer.module.intelligent

import android.os.Bundle
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.google.gson.reflect.TypeToken
import com.jaeger.recyclerviewdivider.RecyclerViewDivider
import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.model.Response
import com.aldatec.customer.GlobalApi
import com.aldatec.customer.R
import com.aldatec.customer.adapter.AdapterDeviceList
import com.aldatec.customer.base.BaseActivity
import com.aldatec.customer.entity.DeviceBaseEntity
import com.aldatec.customer.entity.DeviceType
import com.aldatec.customer.entity.IntelligentDeviceData
import com.aldatec.customer.entity.CameraDto
import com.aldatec.customer.entity.WatchData
import com.aldatec.customer.event.EventUtil
import com.aldatec.customer.event.SimpleEvent
import com.aldatec.customer.network.ResponseConfig
import com.aldatec.customer.network.StringDialogCallBack
import com.aldatec.customer.utils.AppSharePreferenceMgr
import com.aldatec.customer.utils.JsonUtil
import com.aldatec.customer.utils.RefreshTokenUtil

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class IntelligentDeviceActivity : BaseActivity(), View.OnClickListener {
    private var tvNumberDevice: TextView? = null
    private var emptyView: View? = null
    private var detailView: View? = null
    private var headView: View? = null
    var mAdapter: AdapterDeviceList? = null
    /**
     * Created once in initView and passed to AdapterDeviceList; updateUI appends the watch and
     * camera rows here before calling notifyDataSetChanged.
     */
    var mList: java.util.ArrayList<DeviceType>? = null
    private var btnAddDevice: Button? = null
    var refreshToken: String? = null
    var strToken: String? = null
    var isEmpty = true

    companion object {
        /**
         * SUCCESS and ERROR are the mEventValue codes for event type 27. The DEVICE_TYPE values
         * are written into DeviceType.type and choose the detail screen on a tap.
         */
        private val SUCCESS = 10
        private val ERROR = 11
        private val DEVICE_TYPE_WATCH = 1
        private val DEVICE_TYPE_CAMERA = 2
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_intelligent_device)
        // Registered before initData runs, so updateUI is already subscribed when the response's
        // event is posted. It is unregistered in onDestroy.
        EventUtil.getInstance().register(this)
        initView()
        initData()
    }

    override fun onClick(v: View?) {
        // Compares the clicked view with the looked-up views by identity; initView attaches this
        // listener only to tv_add_device and back_left.
        if (v == findViewById<View>(R.id.tv_add_device)) {
            //添加设备
            openActivity(AddSmartDeviceActivity::class.java)
        } else if (v == findViewById<View>(R.id.back_left)) {
            finish()
        }
    }

    /**
     * 重新回到页面时，进行设备信息的刷新
     */
    override fun onRestart() {
        super.onRestart()
        // Refetches the list each time the user comes back, for example after adding a device on
        // AddSmartDeviceActivity.
        initData()
    }

    private fun initData() {
        // Both tokens are read again on every fetch, defaulting to an empty string when unset; the
        // casts assume the stored values are Strings.
        refreshToken = AppSharePreferenceMgr.get(this, "current_refresh_token", "") as String
        strToken = AppSharePreferenceMgr.get(this, "tokentest", "") as String

        // NO_CACHE makes every call reach the server, and the access token is sent as a query
        // parameter.
        OkGo.get<String>(GlobalApi.getDeviceList).cacheMode(CacheMode.NO_CACHE)
                .params("access_token", strToken)
                .execute(object : StringDialogCallBack(this) {
                    override fun onError(response: Response<String>?) {
                        super.onError(response)
                        showToast("网络故障")
                        // A network failure posts the same ERROR event as response code 1002, so
                        // both lead to the empty page.
                        EventUtil.getInstance().post(SimpleEvent(27, ERROR, false))
                    }

                    override fun onSuccess(response: Response<String>?) {
                        Log.e(TAG, response?.body().toString())
                        val type = object : TypeToken<DeviceBaseEntity<IntelligentDeviceData>>() {}.type
                        // The TypeToken keeps the generic DeviceBaseEntity<IntelligentDeviceData>
                        // type, so Gson can build the nested data object.
                        val entity = JsonUtil.fromJson<DeviceBaseEntity<IntelligentDeviceData>>(response?.body(), type)
                        // Any other response code posts no event, and TOKEN_INVALID posts none
                        // either, so the page keeps what it last showed. The refresh itself is
                        // left to RefreshTokenUtil.
                        when (entity.responseCode) {
                            ResponseConfig.SUCCESS -> {
                                EventUtil.getInstance().post(SimpleEvent(27, SUCCESS, entity.data))

                            }
                            1002 -> {
                                EventUtil.getInstance().post(SimpleEvent(27, ERROR, false))
                            }
                            ResponseConfig.TOKEN_INVALID -> {
                                //登陆信息失效，需要刷新Token值
                                showToast("当前登录失效")
                                RefreshTokenUtil.refreshToken(mContext, refreshToken)
                            }
                        }
                    }
                })
    }


    fun initView() {
        val toolBarTitle: TextView = findViewById(R.id.tv_page_name)
        toolBarTitle.text = "智能设备"
        findViewById<View>(R.id.back_left).setOnClickListener(this)
        // The three layouts are inflated once with no parent and reused across refreshes. Only
        // detailView goes into contentLayout here; emptyView and headView are attached later by
        // updateUI.
        detailView = layoutInflater.inflate(R.layout.layout_device_detail, null, false)
        emptyView = layoutInflater.inflate(R.layout.layout_device_empty, null, false)
        headView = layoutInflater.inflate(R.layout.layout_device_header, null, false)
        tvNumberDevice = headView?.findViewById(R.id.tv_list_header)
        findViewById<FrameLayout>(R.id.contentLayout).removeAllViews()
        mList = java.util.ArrayList()
        mAdapter = AdapterDeviceList(mList)
        findViewById<FrameLayout>(R.id.contentLayout).addView(detailView)
        findViewById<TextView>(R.id.tv_add_device).setOnClickListener(this)
        val layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_device_list).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.rv_device_list).adapter = mAdapter
        // setStartSkipCount(1) leaves out the divider on the first item, which is the header row
        // once updateUI adds it.
        val dividerItemDecoration = RecyclerViewDivider.Builder(mContext).setOrientation(DividerItemDecoration.VERTICAL).setStyle(0)
                .setStartSkipCount(1)
                .setMarginLeft(20f)
                .setColorRes(R.color.color_divider_0_1).build()
        findViewById<RecyclerView>(R.id.rv_device_list).addItemDecoration(dividerItemDecoration)
        btnAddDevice = emptyView?.findViewById(R.id.btn_empty_device_add)
        btnAddDevice?.setOnClickListener { //添加智能设备

            Log.e(TAG, "点击跳转")
            // Reuses this activity's own intent and only changes its target class, so any extras
            // it holds go along to AddSmartDeviceActivity.
            intent.setClass(this@IntelligentDeviceActivity, AddSmartDeviceActivity::class.java)
            startActivity(intent)
        }
        mAdapter?.setOnItemClickListener { adapter, view, position ->
            var mDeviceType: DeviceType = adapter!!.getItem(position) as DeviceType
            val bundle = Bundle()
            when (mDeviceType.type) {
                DEVICE_TYPE_CAMERA -> {
                    //摄像机
                    val isOnLine: Boolean = (adapter!!.data.get(position) as DeviceType).desc == "在线"
                    bundle.putBoolean("deviceIsOnline", isOnLine)
                    bundle.putString("deviceId", mDeviceType.deviceId)
                    openActivity(SmartCameraInfoActivity::class.java, bundle)
                }
                DEVICE_TYPE_WATCH -> {
                    //手表
                    val hardwareId = mDeviceType.hardwareId
                    // The !! throws if the watch row has no hardwareId.
                    bundle.putLong("hardwareId", hardwareId!!)
                    openActivity(SmartWatchInfoActivity::class.java, bundle)
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateUI(simpleEvent: SimpleEvent) {
        // Type 27 is the device-list event posted from initData's callback.
        when (simpleEvent.mEventType) {
            27 -> {
                //更新UI页面
                when (simpleEvent.mEventValue) {
                    ERROR -> {
                        //添加空页面，空页面若已有父布局则先移除
                        (emptyView?.parent as? ViewGroup)?.removeView(emptyView)
                        findViewById<FrameLayout>(R.id.contentLayout).addView(emptyView)
                        findViewById<LinearLayout>(R.id.layout_add_device).visibility = View.GONE
                    }
                    SUCCESS -> {
                        // Each success starts from an empty adapter, then rebuilds the rows; an empty
                        // page an earlier error laid over the list goes.
                        findViewById<FrameLayout>(R.id.contentLayout).removeView(emptyView)
                        mAdapter?.clear()
                        val data = simpleEvent.data as IntelligentDeviceData

                        // Example: cameraBinding = false and hardwareId = 0 means nothing is
                        // bound. The empty view then becomes the adapter's empty view instead of a
                        // child of the frame, and the header and count are not shown.
                        if (!data.cameraBinding && data.watchData.hardwareId <= 0) {
                            //未绑定摄像机 且 未绑定手表
                            findViewById<LinearLayout>(R.id.layout_add_device).visibility = View.GONE
                            //添加空页面
                            mAdapter?.emptyView = emptyView
                            return
                        }
                        var watchNum = 0

                        // The watch row depends on remainingPower >= 0, a different test from the
                        // hardwareId check above. With a camera bound and remainingPower = -1,
                        // only camera rows appear. watchNum feeds the header count.
                        if (data.watchData.remainingPower >= 0) {
                            //绑定了手表
                            watchNum = 1
                            var watchData: WatchData = data.watchData
                            val mWatchType: DeviceType = DeviceType()

                            mWatchType.type = DEVICE_TYPE_WATCH
                            mWatchType.deviceId = ""
                            mWatchType.title = "智能手表"
                            mWatchType.hardwareId = watchData.hardwareId
                            mWatchType.whetherAdmin = false
                            mWatchType.cover = R.drawable.device_watch
                            mWatchType.remainingPower = watchData.remainingPower
                            mWatchType.desc = ""
                            mList?.add(mWatchType)
                        }

                        for (cameraDto: CameraDto in data.cameraListDtoList) {
                            val mCameraType = DeviceType()
                            mCameraType.type = DEVICE_TYPE_CAMERA
                            mCameraType.deviceId = cameraDto.deviceId
                            mCameraType.title = cameraDto.name
                            mCameraType.hardwareId = cameraDto.hardwareId
                            mCameraType.whetherAdmin = cameraDto.whetherAdmin
                            mCameraType.cover = R.drawable.device_camera
                            mCameraType.remainingPower = 0
                            // Online state comes from the first channel only; get(0) throws if a
                            // camera reports no channels.
                            if (cameraDto.data.channels.get(0).channelOnline) {
                                mCameraType.desc = "在线"
                            } else {
                                mCameraType.desc = "离线"
                            }
                            mList?.add(mCameraType)
                        }
                        findViewById<LinearLayout>(R.id.layout_add_device).visibility = View.VISIBLE
                        // Example: a watch row plus 2 cameras gives 1 + 2 = 3, shown as
                        // "你已添加了3台智能设备".
                        val deviceNumber: Int = watchNum + data.cameraListDtoList.size
                        tvNumberDevice?.text = "你已添加了" + deviceNumber + "台智能设备"
                        mAdapter?.addHeaderView(headView)
                        mAdapter?.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        // Unregistered before super.onDestroy, so no later event reaches this finished activity's
        // views.
        EventUtil.getInstance().unregister(this)
        super.onDestroy()
    }
}
