/*
 * Lists the accounts a camera is shared with, and lets the user revoke a share or open
 * AddShareActivity to add one. initData requests the list with the stored access token, and on a
 * success code it posts SimpleEvent(36, REQUEST_DATA, data). updateUI receives that event on the
 * main thread and copies the data into mList, which the adapter shows. initBundleData must run
 * before initData, because the request needs cameraId and strToken. cancelShare sends a DELETE
 * and, on success, calls initData again, so the list always refreshes through the event path.
 */
package com.aldatec.customer.module.intelligent

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jaeger.recyclerviewdivider.RecyclerViewDivider
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.aldatec.customer.GlobalApi
import com.aldatec.customer.R
import com.aldatec.customer.adapter.AdapterShareCamera
import com.aldatec.customer.base.BaseActivity
import com.aldatec.customer.entity.CameraShareInfo
import com.aldatec.customer.entity.DeviceBaseEntity
import com.aldatec.customer.entity.DeviceBaseListEntity
import com.aldatec.customer.event.EventUtil
import com.aldatec.customer.event.SimpleEvent
import com.aldatec.customer.network.ResponseConfig
import com.aldatec.customer.ui.dialog.DialogLoginOut
import com.aldatec.customer.utils.AppSharePreferenceMgr
import com.aldatec.customer.utils.RefreshTokenUtil
import kotlinx.android.synthetic.main.activity_share_camera.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ShareCameraActivity : BaseActivity() {

    private var bundle: Bundle? = null
    /**
     * Event value that marks the list result within event type 36, checked in updateUI.
     */
    val REQUEST_DATA = 10
    /**
     * Same list instance the adapter is built with in initView, so updateUI changes it in place
     * and then notifies the adapter.
     */
    var mList: ArrayList<CameraShareInfo>? = null

    private var tvAddShare: TextView? = null
    /**
     * Filled from the "deviceId" extra; sent as the list request's deviceId and forwarded to
     * AddShareActivity.
     */
    private var cameraId : String = ""
    var channelId : Int = 0


    var mAdapter: AdapterShareCamera?=null
    /**
     * Both tokens are read once in initBundleData from shared preferences, defaulting to "" when
     * absent.
     */
    var strToken: String = ""
    var refreshToken: String = ""
    private var viewEmpty : View? = null
    var headView : View ?= null

    var tvNumberDevice : TextView?=null

    var isEmpty: Boolean = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share_camera)
        // Registering before initData gives the list event a subscriber when the response arrives.
        EventUtil.getInstance().register(this)
        initBundleData()
        initData()
        initView()
    }

    /**
     * 更新UI
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateUI(simpleEvent: SimpleEvent) {
        // Only type 36 is handled; any other event posted on this bus is ignored here.
        if (simpleEvent.mEventType == 36){
            when (simpleEvent.mEventValue) {
                REQUEST_DATA -> {
                    val listData = simpleEvent.data as MutableList<CameraShareInfo>
                    // Empty result: hide the add-account row and show the empty view, whose own
                    // button opens the same add screen.
                    if (listData.isEmpty()){
                        layout_add_account.visibility = View.GONE
                        mList?.clear()
                        mAdapter?.setEmptyView(viewEmpty)
                    } else{
                        layout_add_account.visibility = View.VISIBLE
                        mList?.clear()
                        mList?.addAll(listData)
                        tvNumberDevice!!.text = "已将设备分享给" + mList?.size + "名用户"
                        // Clearing headers first keeps repeated refreshes from stacking copies of
                        // headView; with 3 shares, the header text ends in 3 followed by the user
                        // suffix.
                        mAdapter?.removeAllHeaderView()
                        mAdapter?.addHeaderView(headView)
                        mAdapter?.notifyDataSetChanged()
                    }
                }
            }
        }
    }



    override fun onRestart() {
        super.onRestart()
        // Re-registers after onPause unregistered, then refetches so that shares added on the next
        // screen appear on return.
        EventUtil.getInstance().register(this)
        initData()
    }

    override fun onPause() {
        super.onPause()
        // Registered again in onRestart; events posted while the screen is away are not delivered.
        EventUtil.getInstance().unregister(this)
    }



    private fun initBundleData() {
        // getInt yields 0 when "channelId" is missing; the `!!` throws if no extras were passed.
        cameraId = intent.extras!!.getString("deviceId")
        channelId = intent.extras!!.getInt("channelId")
        strToken = AppSharePreferenceMgr.get(mContext,"tokentest","") as String
        refreshToken = AppSharePreferenceMgr.get(mContext,"current_refresh_token","") as String
    }

    private fun initData() {
        // On the first call from onCreate, mAdapter is still null, so this does nothing.
        mAdapter?.notifyDataSetChanged()
        //get请求分享列表
        OkGo.get<String>(GlobalApi.shareList)
                .params("access_token",strToken)
                .params("deviceId",cameraId)
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        // The anonymous TypeToken subclass keeps the generic element type that
                        // Gson needs to build CameraShareInfo items.
                        val type = object : TypeToken<DeviceBaseListEntity<CameraShareInfo>>() {}.type
                        val entity: DeviceBaseListEntity<CameraShareInfo> = Gson().fromJson(response?.body(), type)
                        // Only SUCCESS acts; other response codes leave the list unchanged.
                        when (entity.responseCode) {
                            ResponseConfig.SUCCESS -> {
                                //将数据通过事件发送，在updateUI中刷新列表
                                EventUtil.getInstance().post(SimpleEvent(36, REQUEST_DATA, entity.data))
                            }
                        }
                    }
                })
    }


    private fun initView() {
        bundle = Bundle()
        // Passes on the same keys and values this screen received, for AddShareActivity.
        bundle?.putString("deviceId", cameraId)
        bundle?.putInt("channelId",channelId)

        mList = arrayListOf()
        mAdapter = AdapterShareCamera(mList)
        tv_page_name.text = "分享设备"
        // The empty view and header are inflated without a parent so that the adapter can attach
        // them later.
        viewEmpty = layoutInflater.inflate(R.layout.layout_empty_share_camera, null, false)
        headView = layoutInflater.inflate(R.layout.layout_device_header, null, false)
        tvNumberDevice = headView?.findViewById<TextView>(R.id.tv_list_header)
        tvAddShare = viewEmpty?.findViewById<TextView>(R.id.tv_add_share)

        mList?.clear()
        mAdapter?.notifyDataSetChanged()
        rv_share_camera.layoutManager = LinearLayoutManager(this)
        rv_share_camera.adapter = mAdapter

        // A tap on an item's child view asks for confirmation; only the positive button calls
        // cancelShare with that item's customerId and deviceId.
        mAdapter?.onItemChildClickListener = object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                val info = adapter?.getItem(position) as CameraShareInfo
                val dialogLoginOut = DialogLoginOut(mContext, R.layout.item_dialog_loginout)
                dialogLoginOut.setTitle("你确定取消该分享么？")
                dialogLoginOut.setMessage("")
                dialogLoginOut.setYesOnclickListener("取消分享", object : DialogLoginOut.OnPositiveOnclickListener{
                    override fun onYesClick() {
                        cancelShare(info.customerId,info.deviceId)
                        dialogLoginOut.dismiss()
                    }
                })
                dialogLoginOut.setNoOnclickListener("取消", object : DialogLoginOut.OnPassiveOnclickListener{
                    override fun onNoClick() {
                        dialogLoginOut.dismiss()
                    }
                })
                dialogLoginOut.show()
            }
        }

        // Draws a separator between rows, inset 20 from the left.
        val horizontalDivider = RecyclerViewDivider.Builder(this)
                .setOrientation(RecyclerViewDivider.VERTICAL)
                .setStyle(0)
                .setMarginLeft(20f)
                .setColorRes(R.color.color_divider_0_3)
                .build()
        rv_share_camera.addItemDecoration(horizontalDivider)

        layout_add_account.setOnClickListener { openActivity(AddShareActivity::class.java,bundle) }
        tvAddShare?.setOnClickListener { Log.e(TAG,"点击分享");openActivity(AddShareActivity::class.java,bundle) }
        back_left.setOnClickListener { finish() }
    }


    private fun cancelShare(customerId:Long, deviceId:String) {
        // isSpliceUrl(true) has OkGo put the parameters into the URL query of the DELETE request.
        OkGo.delete<String>(GlobalApi.cancelShare)
                .params("customerId",customerId)
                .params("deviceId",deviceId)
                .params("access_token",strToken)
                .isSpliceUrl(true)
                .execute(object : StringCallback(){
                    override fun onSuccess(response: Response<String>?) {
                        val type = object : TypeToken<DeviceBaseEntity<Any>>() { }.type
                        val entity: DeviceBaseEntity<Any> = Gson().fromJson(response?.body(),type)
                        when (entity.responseCode) {
                            ResponseConfig.SUCCESS -> {
                                showToast("取消分享成功")
                                // Reloads through initData, whose event then refreshes the list
                                // and header count.
                                initData()
                            }
                            ResponseConfig.TOKEN_INVALID -> {
                                showToast("当前登录失效")
                                // Starts a token refresh only; this cancel is not retried, and
                                // strToken keeps its old value.
                                RefreshTokenUtil.refreshToken(mContext,refreshToken)
                            }
                            else -> showToast("取消分享失败")
                        }
                    }

                    override fun onError(response: Response<String>?) {
                        // Transport or HTTP failures show the same failure toast as an unexpected
                        // response code.
                        super.onError(response)
                        showToast("取消分享失败")
                    }
                })
    }
}
