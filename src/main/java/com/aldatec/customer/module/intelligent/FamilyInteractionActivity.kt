/*
 * Shows a family dashboard with a swipeable pager of camera snapshots and a web page with a
 * watch's location, both filled from one server response. onCreate registers on the event bus.
 * initData then starts two requests: the family data, and a camera token that is stored on the
 * Business singleton. initView builds the pager adapter over mList. When the family response
 * succeeds it is posted as event 35 with value REQUEST_DATA, and updateUI receives it on the main
 * thread and hands the camera list to setCamera and the location to setWatchMap. mList,
 * mChannelInfoList and the adapter share list instances, so views and channels appended later show
 * up without rebinding.
 */
package com.aldatec.customer.module.intelligent

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lechange.opensdk.api.bean.ShareDeviceList
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.aldatec.customer.GlobalApi
import com.aldatec.customer.R
import com.aldatec.customer.base.BaseActivity
import com.aldatec.customer.entity.CameraData
import com.aldatec.customer.entity.CameraToken
import com.aldatec.customer.entity.DeviceBaseEntity
import com.aldatec.customer.entity.FamilyCameraInfo
import com.aldatec.customer.entity.FamilyInteraction
import com.aldatec.customer.event.EventUtil
import com.aldatec.customer.event.SimpleEvent
import com.aldatec.customer.glidemanager.ImageDisplayUtil
import com.aldatec.customer.interfaces.OnViewpagerClickListenner
import com.aldatec.customer.module.intelligent.camerautil.Business
import com.aldatec.customer.module.intelligent.camerautil.entity.ChannelInfo
import com.aldatec.customer.module.watch.BindWatchActivity
import com.aldatec.customer.network.ResponseConfig
import com.aldatec.customer.network.StringDialogCallBack
import com.aldatec.customer.utils.AppSharePreferenceMgr
import com.aldatec.customer.utils.JsonUtil

import kotlinx.android.synthetic.main.activity_family_interaction.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import java.lang.reflect.Type

class FamilyInteractionActivity : BaseActivity(), View.OnClickListener {

    /**
     * Event value that marks event 35 as carrying the FamilyInteraction payload; the error path
     * posts value 2 instead, which updateUI ignores.
     */
    val REQUEST_DATA = 1
    var adapter: MyVpAdapter? = null
    /**
     * Pager pages, one ImageView per camera; initView hands this very list to the adapter, so
     * setCamera's additions change the page count.
     */
    var mList : ArrayList<ImageView>? = null
    /**
     * One ChannelInfo per camera channel, so its size and order differ from mList: two cameras
     * with 2 and 1 channels give 2 pages and 3 entries. The adapter and Business hold this same
     * list.
     */
    private var mChannelInfoList: MutableList<ChannelInfo>? = null
    /**
     * Access token read in initData; setWatchMap appends it to the location URL.
     */
    var strToken: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_family_interaction)
        // Registered before initData starts the request, so the result event has a subscriber when
        // it arrives.
        EventUtil.getInstance().register(this)
        initData()
        initView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateUI(simpleEvent: SimpleEvent) {
        when (simpleEvent.mEventType) {
            // Only a successful load is acted on; the cast relies on initData posting a
            // FamilyInteraction with this value.
            35 -> if (simpleEvent.mEventValue == REQUEST_DATA) {
                val data = simpleEvent.data as FamilyInteraction
                setCamera(data.cameraInfo)
                setWatchMap(data.familyLocation)
            }
        }
    }

    /**
     * An empty location shows the prompt to bind a watch. Otherwise the page is loaded with the
     * token as a query parameter, so a location L is requested as L?access_token=<strToken>. Cache
     * and all cookies are cleared first, so each load starts without stored state.
     */
    private fun setWatchMap(familyLocation: String) {
        if (familyLocation.isEmpty()){
            layout_family_location.visibility = View.VISIBLE
        }else{
            layout_family_location.visibility = View.GONE
            webView_location.clearCache(true)
            val targetUrl = familyLocation+"?access_token="+ strToken
            removeCookie(this)
            webView_location.webChromeClient = MyWebChromeViewClient()
            webView_location.webViewClient = MyWebViewClient()
            webView_location.loadUrl(targetUrl)
        }

    }
    /**
     * Configures the location WebView once, from initView: JavaScript and DOM storage on, no HTTP
     * cache, pinch zoom without on-screen buttons, page scaled to the view width, single-column
     * layout, and a fixed text zoom of 100 so the system font size does not rescale the page.
     * Software rendering is forced for this view.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView(webView: WebView) {
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        val settings = webView.settings
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        webView.requestFocusFromTouch()// 支持获取手势焦点，输入用户名、密码或其他

        settings.javaScriptCanOpenWindowsAutomatically = true // 支持通过JS打开新窗口

        settings.setRenderPriority(WebSettings.RenderPriority.HIGH)// 提高渲染的优先级


        settings.useWideViewPort = true// 使用WebView加载显示页面

        settings.loadWithOverviewMode = true// 设置webview加载的页面的模式


        settings.setSupportZoom(true) // 支持缩放
        settings.builtInZoomControls = true // 设置原WebView提供的缩放控件
        settings.textZoom = 100
        settings.displayZoomControls = false// 设置内置的缩放控件
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN

        settings.supportMultipleWindows()

        settings.allowFileAccess = true// 允许访问文件

        settings.setNeedInitialFocus(true) // 当webview调用requestFocus时为webview设置节点

        settings.javaScriptCanOpenWindowsAutomatically = true// 支持通过js打开新窗口

        settings.loadsImagesAutomatically = true
        settings.defaultTextEncodingName = "utf-8"
        settings.standardFontFamily = ""
        settings.defaultFontSize = 20
        settings.minimumFontSize = 10
    }

    /**
     * Clears every cookie in the process-wide WebView cookie store, not just this page's.
     * CookieSyncManager.createInstance must precede getInstance, and sync flushes the removal.
     */
    private fun removeCookie(context: Context) {
        CookieSyncManager.createInstance(context)
        val cookieManager = CookieManager.getInstance()
        cookieManager.removeAllCookie()
        CookieSyncManager.getInstance().sync()
    }

    /**
     * Each camera becomes one page showing the first channel's picture if present, else a
     * placeholder drawable; isNullOrEmpty is checked before channels[0] is indexed. Every call
     * appends to the page and channel lists without clearing them, and one notifyDataSetChanged
     * after the loop refreshes the pager.
     */
    private fun setCamera(cameraInfo: List<FamilyCameraInfo>) {
        if (cameraInfo.isEmpty()){
            layout_add_camera.visibility = View.VISIBLE
        }else {
            layout_add_camera.visibility = View.GONE
            for (value: FamilyCameraInfo in cameraInfo){
                Log.e(TAG,value.name)
                val imageView = ImageView(this)
                imageView.scaleType = ImageView.ScaleType.FIT_XY
                if (value.data.channels.isNullOrEmpty() || value.data.channels[0].channelPicUrl.isEmpty()){
                    imageView.setImageResource(R.drawable.bg_on_watch)
                }else{
                    ImageDisplayUtil.showImageView(mContext, value.data.channels[0].channelPicUrl, imageView)
                }
                // The page opens its own camera's first channel, whatever channels come before it; the
                // id is kept under its own key, as Glide holds the view's plain tag.
                imageView.setTag(R.id.camera_device_id, value.data.deviceId)
                mList?.add(imageView)
                // Passes no shared element, so only the camera's own channels are converted.
                mChannelInfoList?.addAll(devicesElementToResult(value.data,null))
                // Hands over the same list reference on every pass; the adapter only ever sees its
                // latest contents.
                adapter?.addChannelData(mChannelInfoList)
                Business.getInstance().channelInfoList = mChannelInfoList
            }
            adapter?.notifyDataSetChanged()
        }
    }

    /***
     * 添加共享设备，追加相关数据
     */
    private fun devicesElementToResult(
        devElement: CameraData,
        shareDevElement: ShareDeviceList.ResponseData.DevicesElement?
    ): List<ChannelInfo> {
        // Flattens a device into one ChannelInfo per channel, owned channels first, then those of
        // the shared element when one is given. The encryption flag is 1 when the ability string
        // contains HSEncrypt, and the ability set comes from Business.StringToAbility.
        val result = ArrayList<ChannelInfo>()
        if (devElement.channels != null) {
            for (i in devElement.channels.indices) {
                val channelInfo = ChannelInfo()
                channelInfo.deviceCode = devElement.deviceId
                channelInfo.deviceModel = devElement.deviceModel
                channelInfo.encryptMode = 0
                channelInfo.index = devElement.channels[i].channelId
                channelInfo.name = devElement.channels[i].channelName
                channelInfo.backgroudImgURL = devElement.channels[i].channelPicUrl

                channelInfo.cloudMealStates = devElement.channels[i].csStatus
                channelInfo.alarmStatus = devElement.channels[i].alarmStatus

                // 是否加密
                if (devElement.ability.contains("HSEncrypt")) {
                    channelInfo.encrypt = 1
                } else {
                    channelInfo.encrypt = 0
                }

                //硬件能力级
                channelInfo.setAbility(Business.StringToAbility(devElement.ability))
                // State is set only for online channels and only for status 0, 1 or 3; any other
                // case leaves whatever state ChannelInfo was constructed with. Here the status is
                // compared as text.
                if (devElement.channels[i].channelOnline) {
                    when (devElement.status) {
                        "0" -> channelInfo.state = ChannelInfo.ChannelState.Offline

                        "1" -> channelInfo.state = ChannelInfo.ChannelState.Online

                        "3" -> channelInfo.state = ChannelInfo.ChannelState.Upgrade

                    }
                }
                result.add(channelInfo)
            }
        }
        // Shared channels differ from owned ones: encryptMode comes from the element, names get a
        // [shared] suffix, no cloud status is copied, and status is compared as a number.
        if (shareDevElement != null && shareDevElement.channels != null) {
            for (i in shareDevElement.channels.indices) {
                val channelInfo = ChannelInfo()
                channelInfo.deviceCode = shareDevElement.deviceId
                channelInfo.deviceModel = shareDevElement.deviceModel
                channelInfo.encryptMode = shareDevElement.encryptMode
                channelInfo.index = shareDevElement.channels[i].channelId
                channelInfo.name = shareDevElement.channels[i].channelName + "[shared]"
                channelInfo.backgroudImgURL = shareDevElement.channels[i].channelPicUrl

                channelInfo.alarmStatus = shareDevElement.channels[i].alarmStatus

                // 是否加密
                val ability = shareDevElement.ability
                if (ability.contains("HSEncrypt")) {
                    channelInfo.encrypt = 1
                } else {
                    channelInfo.encrypt = 0
                }
                channelInfo.setAbility(Business.StringToAbility(shareDevElement.ability))
                if (shareDevElement.channels[i].channelOnline) {
                    when (shareDevElement.status) {
                        0 -> channelInfo.state = ChannelInfo.ChannelState.Offline

                        1 -> channelInfo.state = ChannelInfo.ChannelState.Online

                        3 -> channelInfo.state = ChannelInfo.ChannelState.Upgrade

                    }
                }
                result.add(channelInfo)
            }
        }
        return result
    }

    private inner class MyWebChromeViewClient : WebChromeClient() {

        /**
         * Hides the bar at 100 percent; below that it shows the bar if hidden and moves it to the
         * current value.
         */
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            if (newProgress == 100) {
                myProgressBar.visibility = View.GONE//加载完网页进度条消失
            } else {
                if (View.VISIBLE != myProgressBar.visibility) {
                    myProgressBar.visibility = View.VISIBLE//开始加载网页时显示进度条
                }
                myProgressBar.progress = newProgress//设置进度值
            }
            super.onProgressChanged(view, newProgress)
        }
    }

    private inner class MyWebViewClient : WebViewClient() {

        /**
         * Returning true after loading the URL here keeps link navigation inside this WebView
         * rather than handing it to another app; followed links carry no added token.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            view.loadUrl(url)
            return true
        }

    }

    override fun onDestroy() {
        // Listens until here, so data that arrives while the screen is away still fills it.
        EventUtil.getInstance().unregister(this)
        // The WebView is emptied and its history cleared, then it is detached from its parent and
        // only then destroyed, since destroy is meant for a view already out of the hierarchy.
        if (webView_location != null) {
            webView_location.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView_location.clearHistory();
            (webView_location.parent as ViewGroup).removeView(webView_location);
            webView_location.destroy();
        }
        super.onDestroy()
    }

    private fun initData() {
        mList = ArrayList()
        mChannelInfoList = ArrayList()
        // A missing preference yields an empty token, which is still sent.
        strToken = AppSharePreferenceMgr.get(this, "tokentest", "") as String
        OkGo.get<String>(GlobalApi.familyInteraction)
                .params("access_token", strToken)
                .execute(object : StringDialogCallBack(this) {
                    override fun onSuccess(response: Response<String>?) {
                        val type: Type = object : TypeToken<DeviceBaseEntity<FamilyInteraction>>() {}.type
                        val baseEntity: DeviceBaseEntity<FamilyInteraction> = Gson().fromJson(response?.body(), type)
                        if (baseEntity.responseCode == ResponseConfig.SUCCESS) {
                            val familyInteraction = baseEntity.data
                            // Posted sticky, so the bus keeps it after delivery; updateUI receives
                            // it on the main thread.
                            EventUtil.getInstance().postSticky(SimpleEvent(35, REQUEST_DATA, familyInteraction))
                        }
                    }

                    override fun onError(response: Response<String>?) {
                        super.onError(response)
                        // Failure posts value 2, which updateUI does not handle, so no view
                        // changes.
                        EventUtil.getInstance().post(SimpleEvent(35, 2, false))
                    }
                })
        // Runs alongside the family request; neither waits for the other.
        initCameraToken()
    }

    private fun initView() {
        initWebView(webView_location)
        // Fresh lists replace the ones initData made; the adapter below is built on this mList.
        mChannelInfoList = ArrayList()
        tv_top_right.text = "我的设备"
        tv_page_name.text = "亲情互动"
        layout_scroll.smoothScrollTo(0, 0); //每次跳到顶部

        tv_top_right.visibility = View.VISIBLE
        tv_top_right.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                openActivity(IntelligentDeviceActivity::class.java)
            }
        })
        back_left.setOnClickListener(this)
        layout_add_camera.setOnClickListener(this)
        layout_family_location.setOnClickListener(this)
        mList = ArrayList()
        adapter = MyVpAdapter(mList!!)
        adapter?.setOnItemClick(object : OnViewpagerClickListenner {
            override fun onItemClick(position: Int, view: View) {
                val intent = Intent(mContext, MediaPlayActivity::class.java)
                // Pages and channels do not line up by position, so the channel is found by
                // matching deviceCode to the page's tagged device id in the adapter's list; if
                // none matches, UUID is put as null.
                intent.putExtra("UUID", adapter?.mChannelList!!.firstOrNull { it.deviceCode == view.getTag(R.id.camera_device_id) }?.uuid)
                startActivity(intent)
            }

        })
        // Gap between pages, in pixels.
        vp_camera.pageMargin = 40
        vp_camera.adapter = adapter
    }

    /**
     * Dispatches by view identity; the top-right text has its own listener set in initView.
     */
    override fun onClick(v: View?) {
        if (v == layout_add_camera) {
            openActivity(AddSmartCameraActivity::class.java)
        } else if (v == layout_family_location) {
            openActivity(BindWatchActivity::class.java)
        } else if (v == back_left) {
            finish()
        }

    }

    /**
     * Pages are the ImageViews themselves: instantiateItem adds and returns the view,
     * isViewFromObject compares by identity, and destroyItem removes it again. getCount reads the
     * live list, so it grows as setCamera appends.
     */
    inner class MyVpAdapter(private val pageList: List<ImageView>) :
        PagerAdapter() {
        private var mListener: OnViewpagerClickListenner? = null
        var mChannelList: List<ChannelInfo>? = ArrayList<ChannelInfo>()

        override fun getCount(): Int {

            return pageList.size
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }

        fun setOnItemClick(listener: OnViewpagerClickListenner) {
            mListener = listener
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            container.addView(pageList[position])
            // The listener is set on each instantiation and captures that page's position.
            pageList[position].setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (mListener != null) {
                        mListener!!.onItemClick(position, pageList[position])
                    }
                }

            })
            return pageList[position]
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(pageList[position])
        }

        fun addChannelData(channelInfoList: MutableList<ChannelInfo>?) {
            // Stores the reference, not a copy, so later additions to the list are seen.
            mChannelList = channelInfoList
        }
    }

    /**
     * Reads the stored access token again into a local, requests a camera token, and on a success
     * code puts verificationCamera on the Business singleton. This request uses a plain callback,
     * so no dialog is shown and failures change nothing.
     */
    private fun initCameraToken() {
        val strToken = AppSharePreferenceMgr.get(mContext, "tokentest", "") as String
        OkGo.get<String>("https://api.example/mc/camera/token.json")
            .params("access_token", strToken)
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    val type = object : TypeToken<DeviceBaseEntity<CameraToken>>() {}.type
                    val baseEntity: DeviceBaseEntity<CameraToken> =
                        JsonUtil.fromJson(response?.body(), type)
                    if (baseEntity.responseCode == ResponseConfig.SUCCESS) {
                        Business.getInstance().token =
                            baseEntity.data.verificationCamera
                    }
                }

            })
    }
}
