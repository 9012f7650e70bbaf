/*
 * Shows the details of one home service. onCreate reads the service id from the intent, sets up
 * the views and WebView, then requests the detail JSON. A successful response is not applied in
 * the callback. It is posted as a SimpleEvent with type 38 and value REQUEST_DATA, and updaterUI,
 * running on the main thread, fills the title, description, cover, price and web page. The fields
 * it stores are bundled for the appointment screen when a logged-in user taps the button.
 * EventUtil registration in onCreate and unregistration in onDestroy bound the time in which
 * events arrive.
 */
package com.aldatec.customer.module.homeservice

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import com.google.gson.reflect.TypeToken
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.aldatec.customer.R
import com.aldatec.customer.base.BaseActivity
import com.aldatec.customer.entity.CommonObjCallBack
import com.aldatec.customer.event.EventUtil
import com.aldatec.customer.event.SimpleEvent
import com.aldatec.customer.glidemanager.ImageDisplayUtil
import com.aldatec.customer.network.ResponseConfig
import com.aldatec.customer.ui.activity.LoginActivity
import com.aldatec.customer.utils.AppSharePreferenceMgr
import com.aldatec.customer.utils.ArithmeticUtils
import com.aldatec.customer.utils.JsonUtil
import com.aldatec.customer.utils.LoginHelper
import kotlinx.android.synthetic.main.activity_service_detail.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ServiceDetailActivity : BaseActivity(), View.OnClickListener {

    private var serviceID: Long? = null
    private var serviceName: String? = null
    private var serviceDesc: String? = null
    private var servicePic: String? = null
    private var servicePrice: String? = null
    private var detailUrl: String? = null

    private var tokenString: String? = null
    private var strToken: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_service_detail)
        // Registering before initData means the subscriber exists by the time the request's
        // success event is posted.
        EventUtil.getInstance().register(this)
        initBundleData()
        initViewAndEvent()
        initData()
    }

    private fun initData() {
        strToken = AppSharePreferenceMgr.get(this, "tokentest", "") as String
        // No request is sent while serviceID is null.
        serviceID?.let {
            OkGo.get<String>("http://api.example/mi/toHomeService/detail.json")
                .params("id", it)
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        val type = object : TypeToken<CommonObjCallBack<ServiceDetail>>() {}.type
                        val obj = JsonUtil.fromJson<CommonObjCallBack<ServiceDetail>>(response?.body(), type)
                        // When the response code differs from ResponseConfig.SUCCESS, no event is
                        // posted and the screen stays unfilled, and only onSuccess is overridden.
                        if (obj.responseCode == ResponseConfig.SUCCESS) {
                            EventUtil.getInstance()
                                .post(SimpleEvent(38, REQUEST_DATA, obj.data))
                        }
                    }
                })
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updaterUI(simpleEvent: SimpleEvent) {
        // Both type 38 and the REQUEST_DATA value must match, so other SimpleEvents on the shared
        // bus are ignored here.
        if (simpleEvent.mEventType == 38) {
            if (simpleEvent.mEventValue == REQUEST_DATA) {
                val detail = simpleEvent.data as ServiceDetail

                serviceName = detail.serviceName
                serviceDesc = detail.feature
                // A detail without images leaves the picture empty.
                servicePic = detail.image?.firstOrNull()?.thumbImage
                // The formatted string is stored rather than the raw price, so the same text is
                // shown and later passed to the appointment screen.
                servicePrice = ArithmeticUtils.format(detail.price)

                tv_house_title.text = detail.serviceName
                tv_house_desc.text = detail.feature

                ImageDisplayUtil.showImageView(mContext, servicePic, iv_house_cover)

                // When the formatted price is exactly "0.00", a no-charge label is shown at 14sp
                // and the unit and flag views keep their layout visibility. Any other string, such
                // as a nonzero amount, is shown with both views made visible.
                if ("0.00" == servicePrice) {
                    tv_price.text = "暂不收费"
                    tv_price.textSize = 14f
                } else {
                    tv_price.text = servicePrice
                    tv_unit.visibility = View.VISIBLE
                    tv_price_flag.visibility = View.VISIBLE
                }

                // The page URL is built from the id read from the intent, not from the response,
                // yet it loads only after detail data has arrived.
                detailUrl = "http://api.example/mi/toHomeService/detail/view.htm?id=" + serviceID
                webView.loadUrl(detailUrl)
            }
        }
    }

    private fun initBundleData() {
        intent.extras.run {
            // Bundle.getLong returns 0 for an absent key, so serviceID is non-null after this.
            serviceID = getLong("serviceId")
        }
    }

    private fun initViewAndEvent() {
        tv_page_name.text = resources.getText(R.string.service_detail)
        back_left.setOnClickListener(this)
        initWebView(webView)
        btn_appointment.setOnClickListener(this)
    }

    /**
     * LOAD_NO_CACHE makes each load go to the network, and wide viewport with overview mode fits
     * the page to the screen width.
     */
    private fun initWebView(webView: WebView?) {
        val settings = webView?.settings
        settings?.domStorageEnabled = true
        settings?.cacheMode = WebSettings.LOAD_NO_CACHE
        webView?.requestFocusFromTouch()
        settings?.javaScriptCanOpenWindowsAutomatically = true
        settings?.setRenderPriority(WebSettings.RenderPriority.HIGH)
        settings?.useWideViewPort = true
        settings?.loadWithOverviewMode = true
        settings?.setSupportZoom(true)
        settings?.builtInZoomControls = true
        settings?.textZoom = 100
        settings?.displayZoomControls = false
        settings?.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        settings?.supportMultipleWindows()
        settings?.allowFileAccess = true
        settings?.setNeedInitialFocus(true)
        settings?.javaScriptCanOpenWindowsAutomatically = true
        settings?.loadsImagesAutomatically = true
        settings?.defaultTextEncodingName = "utf-8"
        settings?.standardFontFamily = ""
        settings?.defaultFontSize = 16
        settings?.minimumFontSize = 10
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.back_left -> finish()
            // Booking requires login; otherwise LoginActivity opens on top and this screen stays
            // in place.
            R.id.btn_appointment -> {
                if (LoginHelper.isLogin(mContext)) {
                    // These keys are what AppointmentActivity receives, and name, pic, desc and
                    // price stay null if tapped before the detail has loaded.
                    openActivity(AppointmentActivity::class.java, Bundle().apply {
                        serviceID?.let { putLong("id", it) }
                        putString("name", serviceName)
                        putString("pic", servicePic)
                        putString("desc", serviceDesc)
                        putString("price", servicePrice)
                    })
                } else
                    openActivity(LoginActivity::class.java)
            }
        }
    }

    override fun onDestroy() {
        // Detach and destroy the WebView so it releases its resources
        if (webView != null) {
            // Blank content stops the current page before history is cleared and the view is taken
            // out of its parent ahead of destroy().
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
            webView.clearHistory()
            (webView.parent as ViewGroup).removeView(webView)
            webView.destroy()
        }
        // Unregistering stops further events from reaching this finished activity.
        EventUtil.getInstance().unregister(this)
        super.onDestroy()
    }

    companion object {
        /**
         * initData posts this field as the event value and updaterUI compares against it, so both
         * read the same value.
         */
        var REQUEST_DATA = 1
    }
}
