/*
 * Shows a merchant or property web page in a full-screen web view, styles the toolbar by the
 * "type" intent extra, and turns JavaScript alerts from the page into native actions. onCreate
 * runs initBundleData, initWebView and initViewAndEvent in that order. The first sets mWebViewType
 * and mWebUrl, the second loads that URL, and the third uses the type to pick a toolbar layout and
 * a scroll-driven fade. A page alert carrying phone JSON opens a call dialog and stores the number
 * in phoneNumber, then goes through the CALL_PHONE permission flow to callPhone. Other recognised
 * alerts open service list, service detail or web activities, and onDestroy empties, detaches and
 * destroys the web view.
 */
package com.aldatec.customer.ui.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast

import com.aldatec.customer.R
import com.aldatec.customer.base.BaseActivity
import com.aldatec.customer.entity.AlertJumpServiceDetail
import com.aldatec.customer.entity.AlertJumpServiceList
import com.aldatec.customer.entity.AlertJunptoBean
import com.aldatec.customer.entity.AlertPhoneBean
import com.aldatec.customer.module.homeservice.CategoryListActivity
import com.aldatec.customer.module.homeservice.ServiceDetailActivity
import com.aldatec.customer.ui.dialog.DialogLoginOut
import com.aldatec.customer.utils.DisplayUtil
import com.aldatec.customer.utils.JsonUtil
import com.aldatec.customer.widget.X5WebView
import com.google.gson.JsonSyntaxException
import com.tencent.mm.opensdk.utils.Log
import com.tencent.smtt.export.external.interfaces.JsResult
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import kotlinx.android.synthetic.main.activity_surround_web.*

class SurroundWebActivity : BaseActivity() {
    // These values are compared against the "type" extra to choose the URL, the starting toolbar
    // look and the scroll behaviour.
    companion object {
        private val food = "merchantTypeFood"
        private val market = "merchantTypeMarket"
        private val hospital = "merchantTypeHospital"
        private val decorate = "merchantTypeDecorate"
        private val hotel = "merchantTypeHotel"
        private val scenic = "merchantTypeScenic"
        private val property = "property"
    }

    // Defaults to "" when the extra is missing, so the detail URL then ends with "id=".
    private var mMerchId: String? = null
    private var mWebViewType: String? = null
    private var mWebUrl: String? = null
    // This is the scroll distance over which the toolbar fades from transparent to opaque white;
    // nothing shown changes it from 500.
    private var mToolbarHeight = 500
    // Set in onJsAlert before the dialog opens and read back in onRequestPermissionsResult,
    // because the permission callback carries no number.
    private var phoneNumber: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_surround_web)
        // Must run first: initWebView loads mWebUrl and initViewAndEvent switches on mWebViewType,
        // and both are set here.
        initBundleData()
        initWebView()
        initViewAndEvent()
    }

    private fun initViewAndEvent() {
        // A type not listed, or a null type, keeps the layout's defaults here and gets no scroll
        // handling.
        when (mWebViewType) {
            // The toolbar starts transparent over the page, so the progress bar moves to the very
            // top and the title stays hidden until scrolling fades the bar in.
            hospital,
            property -> {
                val progressParams = myProgressBar.layoutParams as FrameLayout.LayoutParams
                progressParams.topMargin = 0
                mTvPageTitle.visibility = View.INVISIBLE
            }

            // The web view is pushed below an opaque white toolbar. Hotel and scenic still get the
            // scroll fade below, so at distance ≤ 0 their toolbar turns transparent again;
            // decorate has no scroll case and stays white.
            hotel,
            scenic,
            decorate -> {
                setBackColorAndOffset(false)
            }
            food, market -> {
                toolbar.setBackgroundColor(resources.getColor(R.color.ui_white))
                mIvBack.setImageResource(R.mipmap.icon_back_green)
                mTvPageTitle.visibility = View.INVISIBLE
            }
        }
        mIvBack.setOnClickListener {
            finish()
        }

        // Only scrollDistance acts; the other three callbacks are left empty.
        mX5WebView?.setOnScrollChangeListener(object : X5WebView.OnScrollChangeListener {
            override fun onPageTop(l: Int, t: Int, oldl: Int, oldt: Int) {

            }

            override fun onPageEnd(l: Int, t: Int, oldl: Int, oldt: Int) {

            }

            override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
            }

            // For example, distance 250 with mToolbarHeight 500 gives 250 / 500 * 255 = 127.5, and
            // toInt makes it 127, a half-transparent white toolbar.
            override fun scrollDistance(distance: Float) {
                when (mWebViewType) {
                    hospital,
                    property -> {
                        // At or above the top, the toolbar is fully transparent (alpha 0) with a
                        // white back icon and no title.
                        if (distance <= 0) {
                            mTvPageTitle.visibility = View.INVISIBLE
                            mIvBack.setImageResource(R.mipmap.icon_back_lwhite)
                            toolbar.setBackgroundColor(Color.argb(0, 0xe3, 0x1d, 0x1a))
                        } else if (distance in 1f..mToolbarHeight.toFloat()) {
                            //mToolbarHeight  为标题栏的高度
                            val alpha = distance / mToolbarHeight * 255
                            toolbar.setBackgroundColor(Color.argb(alpha.toInt(), 0xff, 0xff, 0xff))
                        } else {
                            // Past mToolbarHeight the toolbar is fully opaque white, with a green
                            // icon and the title shown.
                            mIvBack.setImageResource(R.mipmap.icon_back_green)
                            mTvPageTitle.visibility = View.VISIBLE
                            toolbar.setBackgroundColor(Color.argb(0xff, 0xff, 0xff, 0xff))
                        }
                    }

                    market,
                    food,
                    hotel,
                    scenic -> {
                        // Same fade as above, except the back icon stays green at the top,
                        // matching the white toolbar these types start with.
                        if (distance <= 0) {
                            mIvBack.setImageResource(R.mipmap.icon_back_green)
                            mTvPageTitle.visibility = View.INVISIBLE
                            toolbar.setBackgroundColor(Color.argb(0, 0xe3, 0x1d, 0x1a))
                        } else if (distance in 1f..mToolbarHeight.toFloat()) {//mToolbarHeight  为标题栏的高度
                            val alpha = distance / mToolbarHeight * 255
                            toolbar.setBackgroundColor(Color.argb(alpha.toInt(), 0xff, 0xff, 0xff))
                        } else {
                            mIvBack.setImageResource(R.mipmap.icon_back_green)
                            mTvPageTitle.visibility = View.VISIBLE
                            toolbar.setBackgroundColor(Color.argb(0xff, 0xff, 0xff, 0xff))
                        }
                    }
                }
            }
        })
    }

    // visible only decides the title's visibility; the shown caller always passes false.
    private fun setBackColorAndOffset(visible: Boolean) {
        //白色背景
        toolbar.setBackgroundColor(resources.getColor(R.color.ui_white))
        //控制中间Title的字体显示
        if (visible) mTvPageTitle.visibility = View.VISIBLE else mTvPageTitle.visibility = View.INVISIBLE
        val webViewParams = mX5WebView.layoutParams as FrameLayout.LayoutParams
        //控制图标的颜色
        mIvBack.setImageResource(R.mipmap.icon_back_green)
        //控制偏移高度
        webViewParams.topMargin = DisplayUtil.dip2px(this@SurroundWebActivity, 56F)
    }


    private fun initWebView() {
        //与js 交互
        mX5WebView?.let {
            it.setWebChromeClient(object : WebChromeClient() {
                override fun onReceivedTitle(view: WebView?, title: String?) {
                    super.onReceivedTitle(view, title)
                    // Each title the page reports replaces the toolbar text, though several types
                    // keep the title hidden until scrolled past mToolbarHeight.
                    mTvPageTitle.text = title
                    Log.e(TAG, title)
                }

                override fun onProgressChanged(view: WebView?, newProgress: Int) {
                    // Any value below 100 makes the bar visible if it was hidden and moves it to
                    // that value.
                    if (newProgress == 100) {
                        myProgressBar.visibility = View.GONE//加载完网页进度条消失
                    } else {
                        if (View.VISIBLE != myProgressBar.visibility) {
                            myProgressBar.visibility = View.VISIBLE//开始加载网页时显示进度条
                        }
                        myProgressBar.progress = newProgress
                    }
                    super.onProgressChanged(view, newProgress)
                }

                // Returning true after result.confirm() marks the alert as handled, so no native
                // alert box appears and the page's alert() call returns. Unmatched messages fall
                // through to the default handling in super.
                override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
                    // A fresh bundle is built for each alert, so extras from an earlier alert
                    // never carry over.
                    var bundle = Bundle()

                    // Only a message that reads as phone JSON with a number offers the call; an ordinary
                    // alert or a navigation message that merely mentions "phone" goes on below.
                    val phone = try { JsonUtil.fromJson(message, AlertPhoneBean::class.java)?.data?.phone } catch (e: JsonSyntaxException) { null }
                    if (phone != null) {
                        Log.e(TAG, message)
                        phoneNumber = phone
                        showDialog(phone)
                        result?.confirm()
                        return true
                    } else if (message!!.contains("TO_HOME_SERVICE_LIST", true)) {
                        val bean = JsonUtil.fromJson(message, AlertJumpServiceList::class.java)
                        bundle.putLong("type", bean.data.typeId)
                        bundle.putString("name", bean.data.name)
                        openActivity(CategoryListActivity::class.java, bundle)
                        result?.confirm()
                        return true
                    } else if (message.contains("TO_HOME_SERVICE_DETAIL", true)) {
                        val bean = JsonUtil.fromJson(message, AlertJumpServiceDetail::class.java)
                        // When there is no detailId, it falls back to the category list, using
                        // typeId and name like the list branch.
                        if (bean.data.detailId != null) {
                            bundle.putLong("serviceId", bean.data.detailId)
                            openActivity(ServiceDetailActivity::class.java, bundle)
                        } else {
                            bundle.putLong("type", bean.data.typeId)
                            bundle.putString("name", bean.data.name)
                            openActivity(CategoryListActivity::class.java, bundle)
                        }
                        result?.confirm()
                        return true
                    } else if (message.contains("jumpTo", true)) {
                        val bean = JsonUtil.fromJson(message, AlertJunptoBean::class.java)
                        bundle.putString("h5_url", bean.data.url)
                        bundle.putString("h5_name", bean.data.title)
                        // With an empty or null url no activity opens, but the alert is still
                        // confirmed and consumed.
                        if (!TextUtils.isEmpty(bean.data.url)) {
                            openActivity(CommonWebActivity::class.java, bundle)
                        }
                        result?.confirm()
                        return true
                    }
                    return super.onJsAlert(view, url, message, result)
                }
            })
        }
        //设置监听
        mX5WebView?.setWebViewClient(object : WebViewClient() {})

        //设置 Web视图
        mX5WebView?.loadUrl(mWebUrl)

    }

    private fun initBundleData() {
        this.mMerchId = intent.extras.getString("merchId", "")
        //判断点击位置 获取对应的加载URl
        mWebViewType = intent.extras.getString("type")
        // The property type gets one fixed page; every other type, null included, gets the
        // merchant detail page keyed by mMerchId.
        mWebUrl = when (mWebViewType) {
            property -> "https://merchant.example/mi/merchant/property.htm?type=property"
            else -> {
                "https://merchant.example/mi/merchant/detail/view.htm?id=" + mMerchId
            }
        }
    }


    private fun showDialog(phone: String) {
        // The call dialog reuses DialogLoginOut with a call layout. "Yes" dismisses it and starts
        // the permission flow, while "No" only dismisses it.
        val dialog = DialogLoginOut(mContext, R.layout.item_dialog_call_phone)
        dialog.setTitle("是否要拨打此电话？")
        dialog.setMessage(phone)
        dialog.setYesOnclickListener("是", object : DialogLoginOut.OnPositiveOnclickListener {

            override fun onYesClick() {
                dialog.dismiss()
                requestPermission(phone)
            }
        })
        dialog.setNoOnclickListener("否", object : DialogLoginOut.OnPassiveOnclickListener {
            override fun onNoClick() {
                dialog.dismiss()
            }
        })
        dialog.show()
    }

    private fun requestPermission(phone: String) {
        // Below M, permissions are granted at install time, so the call is placed at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // When permission is missing, request code 1 ties this request to
            // onRequestPermissionsResult, which dials the stored phoneNumber rather than this
            // parameter.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                    != PackageManager.PERMISSION_GRANTED) {
                // 使用request方法动态申请权限
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CALL_PHONE), 1)
            } else {
                callPhone(phone)
            }
        } else {
            callPhone(phone)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            // An empty grantResults, as when the request is interrupted, is counted as a denial.
            1 ->
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callPhone(phoneNumber)
                } else {
                    Toast.makeText(this, "CALL_PHONE Denied", Toast.LENGTH_SHORT).show()
                }
            else -> {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }

        }

    }


    // Callers only reach this after the CALL_PHONE check succeeds, after the permission is
    // granted, or below M.
    @SuppressLint("MissingPermission")
    private fun callPhone(phone: String) {
        // ACTION_CALL places the call without a dialer confirmation step, which is why CALL_PHONE
        // is needed.
        val intent = Intent(Intent.ACTION_CALL, Uri.parse("tel:$phone"))
        //new一个Intent.ACTION_CALL，直接拨打电话的意图动作。
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    override fun onDestroy() {
        if (mX5WebView != null) {
            // Loading an empty page first stops the current content before the history is cleared
            // and the view is torn down.
            mX5WebView?.loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
            // 清除历史记录
            mX5WebView?.clearHistory()

            // The view is removed from its parent before destroy, so it is no longer in the view
            // hierarchy when destroyed.
            val parent = mX5WebView?.parent
            (parent as ViewGroup).removeView(mX5WebView)
            mX5WebView?.destroy()
        }
        super.onDestroy()
    }
}
