/*
 * Shows one house's details for the id passed in the launching intent: a WebView loads a page for
 * that id, and an OkGo request fetches the same house as JSON. On success the parsed entity is not
 * applied directly but posted through EventUtil, and updateUI, subscribed on the main thread,
 * fills the banner, labels, description grid and amenities grid from it. The activity registers
 * with EventUtil in onCreate before the request starts and unregisters in onDestroy. The submit
 * button leads through a confirmation dialog and a runtime CALL_PHONE check to a direct call to
 * the agent number that updateUI stored.
 */
package com.aldatec.customer.module.houserenting

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Toast

import com.google.gson.reflect.TypeToken
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.aldatec.customer.R
import com.aldatec.customer.base.BaseActivity
import com.aldatec.customer.event.EventUtil
import com.aldatec.customer.event.SimpleEvent
import com.aldatec.customer.glidemanager.BannerImageLoader
import com.aldatec.customer.network.ResponseConfig
import com.aldatec.customer.ui.dialog.DialogLoginOut
import com.aldatec.customer.utils.HouseAttrUtil
import com.aldatec.customer.utils.JsonUtil

import kotlinx.android.synthetic.main.activity_house_detail.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HouseDetailActivity : BaseActivity(), View.OnClickListener {
    companion object {
        /**
         * Event value paired with event type 43, so updateUI reacts only to the detail event that
         * initData posts; the private setter stops other classes from reassigning it.
         */
        var REQUEST_DATA = 0x1001
            private set
    }

    /**
     * Filled from the "houseId" extra before any view or request is set up, because both the page
     * URL and the JSON URL embed it.
     */
    var id: Long? = null
    /**
     * Chooses the rent or sale labels in updateUI; any other value leaves those labels at their
     * layout defaults.
     */
    var type: String? = null
    private var mAdapterSurvey: AdapterSurvey? = null
    private var mSurveyList: MutableList<HouseDescription>? = null
    /**
     * Stays null until updateUI runs; read by the dialog and again after the permission result,
     * because that callback has no number of its own.
     */
    private var agentNumber: String? = null
    private var phoneNumber: String? = null


    override fun onClick(v: View?) {
        when(v?.id){
            R.id.back_left ->finish()
            R.id.btn_submit ->showDialog(agentNumber)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_house_detail)
        scrollview.scrollTo(0, 0)
        // Registering before initData starts the request makes sure the subscriber exists when the
        // success callback posts.
        EventUtil.getInstance().register(this)
        // Must run before initViewAndEvent and initData, since both build URLs from id.
        initBundleData()
        initViewAndEvent()
        initData()
    }

    private fun initViewAndEvent() {
        tv_page_name.text ="房屋详情"
        back_left.setOnClickListener(this)
        btn_submit.setOnClickListener(this)
        initWebView(webview_house)
        // For id 7 the path ends in /detail/7/view.htm.
        val url="http://pm.rental.example/mi/house/resources/detail/$id/view.htm"
        webview_house.loadUrl(url)
    }


    private fun initWebView(webview: WebView?) {
        val settings = webview?.settings
        settings?.domStorageEnabled = true
        // Bypasses the cache so every visit fetches the page fresh.
        settings?.cacheMode = WebSettings.LOAD_NO_CACHE
        webview?.requestFocusFromTouch()
        settings?.javaScriptCanOpenWindowsAutomatically = true  // 支持通过JS打开新窗口
        settings?.setRenderPriority(WebSettings.RenderPriority.HIGH)
        settings?.useWideViewPort = true// 将图片调整到适合webview的大小
        settings?.loadWithOverviewMode = true // 缩放至屏幕的大小
        settings?.setSupportZoom(true)
        settings?.builtInZoomControls = true
        settings?.textZoom = 100
        settings?.displayZoomControls = false//隐藏原生的缩放控件
        settings?.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        settings?.supportMultipleWindows()
        settings?.setAllowFileAccess(true)  // 设置可以访问文件
        settings?.setNeedInitialFocus(true)
        settings?.javaScriptCanOpenWindowsAutomatically = true // 支持通过JS打开新窗口
        settings?.loadsImagesAutomatically = true // 支持自动加载图片
        settings?.defaultTextEncodingName = "utf-8"
        settings?.setStandardFontFamily("");//设置 WebView 的字体，默认字体为 "sans-serif"
        settings?.defaultFontSize = 16;//设置 WebView 字体的大小，默认大小为 16
        settings?.minimumFontSize = 10;//设置 WebView 支持的最小字体大小，默认为 8
    }

    override fun onDestroy() {
        if (webview_house != null) {
            // 先清空内容并从父布局移除，再销毁 WebView
            webview_house.loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
            webview_house.clearHistory()

            (webview_house.parent as ViewGroup).removeView(webview_house)
            webview_house.destroy()
        }
        // Unregistering stops updateUI from running after the views are gone.
        EventUtil.getInstance().unregister(this)
        super.onDestroy()
    }


    private fun initData() {
        // Same id as the WebView page, but the .json form, parsed into fields below.
        OkGo.get<String>("http://pm.rental.example/mi/house/resources/detail/$id.json")
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        // The anonymous TypeToken keeps the nested generic type, which erasure
                        // would otherwise drop, so fromJson can build
                        // CommonDataEntity<HouseDetailEntity>.
                        val type = object : TypeToken<CommonDataEntity<HouseDetailEntity>>() {}.type
                        val entity = JsonUtil.fromJson<CommonDataEntity<HouseDetailEntity>>(response?.body(), type)
                        // Any other response code is ignored, so the native views keep their
                        // layout defaults.
                        if (entity.responseCode.equals(ResponseConfig.SUCCESS)) {
                            // Posting routes the data to updateUI on the main thread instead of
                            // touching views from the callback.
                            EventUtil.getInstance().post(SimpleEvent(43, REQUEST_DATA, entity.data))
                        }
                    }
                })
    }
    private fun initBundleData() {
        // Bundle.getLong returns 0 when the key is absent, so the URLs would then use id 0.
        id = intent.extras.getLong("houseId")
        type = intent.extras.getString("type")
    }
    @SuppressLint("SetTextI18n")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateUI(simpleEvent: SimpleEvent) {
        run {
            // Any other event on the shared bus passes through untouched.
            if (simpleEvent.mEventType == 43 && simpleEvent.mEventValue == REQUEST_DATA) {
                scrollview.scrollTo(0, 0)
                var entity = simpleEvent.data as HouseDetailEntity
                val images = entity.images.map { it.thumbImageURL }
                // Rent shows a monthly price and the amenities block; sale shows a price in units
                // of ten thousand and hides that block.
                when (type) {
                    "rentHouse" -> {
                        tv_pay_name.text = "租金"
                        tv_price_desc.text="元/月"
                        layout_house_config.visibility = View.VISIBLE
                    }
                    "saleHouse" -> {
                        tv_pay_name.text = "售价"
                        tv_price_desc.text="万"
                        layout_house_config.visibility = View.GONE
                    }
                }
                agentNumber = entity.agentPhone
                // With no images the banner is hidden instead of started empty.
                if (images.isEmpty()) {
                    banner_house.visibility = View.GONE
                } else {
                    banner_house.visibility = View.VISIBLE
                    banner_house.setImages(images)
                            .setImageLoader(BannerImageLoader())
                            .setDelayTime(4000)
                            .start()
                }
                tv_house_title.text = entity.name
                tv_house_type.text = entity.structureName
                // For an area of 89.5 this shows "89.5平方米".
                tv_house_size.text = entity.buildingArea.toString() + "平方米"
                tv_house_price.text = entity.price
                // INVISIBLE rather than GONE keeps the row's space, so the layout does not shift.
                if (entity.payName == null) {
                    tv_pay_way.visibility = View.INVISIBLE
                } else {
                    tv_pay_way.text = entity.payName
                }

                // A fresh list and adapter on each event, so a repeated event replaces the
                // descriptions instead of appending to them.
                mSurveyList = ArrayList()
                mAdapterSurvey = AdapterSurvey(mSurveyList)
                mSurveyList?.addAll(entity.houseDescriptions)
                mAdapterSurvey?.notifyDataSetChanged()

                // Two columns for the description items.
                rv_survey.layoutManager = GridLayoutManager(mContext, 2)
                rv_survey.adapter = mAdapterSurvey
                mAdapterSurvey?.notifyDataSetChanged()

                // An empty or null configs string hides the amenities block, even for a rent
                // listing that was made visible above.
                if(entity.configs==null|| entity.configs.length==0){
                    layout_house_config.visibility=View.GONE
                }else{
                    // "a、b" becomes two AttrEntity items, each paired with HouseAttrUtil.get for
                    // its name.
                    val attributeList=entity.configs.split("、").map {
                        AttrEntity(it,HouseAttrUtil.get(it))
                    }
                    val adapter=AttrsAdapter(attributeList)
                    // Four amenities per row.
                    rv_attr.layoutManager = GridLayoutManager(mContext, 4)
                    rv_attr.adapter = adapter
                    adapter.notifyDataSetChanged()
                }


            }
        }
    }
    private fun showDialog(number: String?) {

        // Reuses DialogLoginOut with the call-phone layout; the number is shown as its message.
        val dialog = DialogLoginOut(mContext, R.layout.item_dialog_call_phone)
        dialog.setTitle("是否要拨打此电话？")
        dialog.setMessage(number)
        dialog.setYesOnclickListener("是", object : DialogLoginOut.OnPositiveOnclickListener {
            override fun onYesClick() {
                dialog.dismiss()
                // The dialog is dismissed before permission is requested, so the system prompt
                // does not appear over it.
                requestPermission(number)
            }
        })
        dialog.setNoOnclickListener("否", object : DialogLoginOut.OnPassiveOnclickListener {
            override fun onNoClick() {
                dialog.dismiss()
            }
        })
        dialog.show()
    }

    private fun requestPermission(number: String?){
        // Below Android M, permissions are granted at install, so the call goes straight out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                    != PackageManager.PERMISSION_GRANTED) {
                // Request code 1 is what onRequestPermissionsResult matches on; the call is made
                // there when the user grants.
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CALL_PHONE), 1)
            } else {
                callPhone(number)
            }
        }else{
            callPhone(number)
        }

    }
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            1 -> {
                // An empty result array, as when the request is interrupted, counts as denial.
                if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "CALL_PHONE Denied",
                            Toast.LENGTH_SHORT).show()
                } else {
                    // Uses the stored agentNumber, since the number given to requestPermission is
                    // not kept.
                    callPhone(agentNumber)
                }
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    @SuppressLint("MissingPermission")
    private fun callPhone(number: String?) {
        // ACTION_CALL dials at once without showing the dialer, which is why it needs the
        // CALL_PHONE grant checked in requestPermission.
        val intent = Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number))
        // Starts the call in a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }
}
