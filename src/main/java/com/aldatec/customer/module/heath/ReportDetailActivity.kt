/*
 * Shows one health check report in a WebView. onCreate first reads the report id from the intent
 * extras, then configures the WebView, then builds the request URL from the stored token and that
 * id. initBundleData must run before initViewAndEvent, because the URL is built from reportID.
 * Before loading, cookies and cache are cleared, and the WebView's own user agent is sent as an
 * explicit header. MyWebViewClient keeps followed links inside the WebView, and
 * MyWebChromeViewClient drives the progress bar. onDestroy empties, detaches and destroys the
 * WebView.
 */
package com.aldatec.customer.module.heath

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.aldatec.customer.R
import com.aldatec.customer.base.BaseActivity
import com.aldatec.customer.utils.AppSharePreferenceMgr

import kotlinx.android.synthetic.main.activity_report_detail.*

class ReportDetailActivity : BaseActivity(), View.OnClickListener {
    // Holds 0 until initBundleData overwrites it. Bundle.getLong also yields 0 when the "reportId"
    // extra is absent, so the URL then carries id=0.
    private var reportID: Long? = 0L
    override fun onClick(v: View) {
        when (v.id) {
            R.id.back_left -> {
                finish()
            }
            else -> {
            }
        }
    }

    private var strToken: String? = null
    private var requestUrl: String? = null

    // Blank content is loaded and history cleared before the view is detached and destroyed. The
    // cast of parent to ViewGroup requires the WebView to still be attached at this point.
    override fun onDestroy() {
        if (null != webView) {
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
            webView.clearHistory()
            val parent = webView.parent as ViewGroup
            parent.removeView(webView)
            webView.destroy()
        }
        super.onDestroy()
    }

    // Every call resets the configuration to defaults, so values such as font scale go back to 1
    // whatever the system setting is, and text sizes ignore the user's font scale.
    override fun getResources(): Resources {
        val resources = super.getResources()
        val config = Configuration()
        config.setToDefaults()
        resources.updateConfiguration(config, resources.displayMetrics)
        return resources
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report_detail)
        initBundleData()
        initWebView(webView)
        initViewAndEvent()
        initData()
    }

    // Turns on pinch zoom and fit-to-screen overview layout, and enables JavaScript and
    // geolocation for the report page.
    private fun initWebView(mWebView: WebView) {
        val webSettings = mWebView.settings
        //开启手势缩放
        webSettings.builtInZoomControls = true
        //自适应屏幕
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        //保存数据
        webSettings.setSavePassword(true)
        webSettings.setSaveFormData(true)
        // 启用javascript
        webSettings.javaScriptEnabled = true
        // 启用地理定位
        webSettings.setGeolocationEnabled(true)
    }

    private fun initData() {

    }


    private fun initViewAndEvent() {
        tv_page_name.text = "常规健康体检报告"

        back_left.setOnClickListener(this)
        // An empty string is the fallback when no token is stored, so the query then carries an
        // empty access_token.
        strToken = AppSharePreferenceMgr.get(mContext, "tokentest", "") as String
        requestUrl = "https://hm.provider.example/mc/physicalExamination/detail.htm?access_token=" + strToken + "&id=" + reportID
        removeCookie(mContext)
        webView.clearCache(true)
        val ua = webView.settings.userAgentString
        // The header map carries only the WebView's own user agent string, sent explicitly with
        // the first request.
        val header = HashMap<String, String>()
        header["user-agent"] = ua
        webView.loadUrl(requestUrl, header)
        webView.setWebChromeClient(MyWebChromeViewClient())
        webView.setWebViewClient(MyWebViewClient())
        // 不输出含 access_token 的查询参数
        Log.e(TAG, requestUrl?.substringBefore("?"))
    }

    private fun initBundleData() {
        val bundle = intent.extras
        // The !! throws when the activity is started without any extras.
        reportID = bundle!!.getLong("reportId")
    }

    /**
     * 清除Cookie
     */
    fun removeCookie(context: Context) {
        // Uses the older CookieSyncManager together with CookieManager so all cookies are removed
        // and flushed before the report page loads.
        CookieSyncManager.createInstance(context)
        val cookieManager = CookieManager.getInstance()
        cookieManager.removeAllCookie()
        CookieSyncManager.getInstance().sync()
    }

    private inner class MyWebViewClient : WebViewClient() {
        // 重写shouldOverrideUrlLoading方法，使点击链接后不使用其他的浏览器打开。
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            view.loadUrl(url)
            return true
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            if (view?.title != null) {
            }
        }
    }

    private inner class MyWebChromeViewClient : WebChromeClient() {


        /**
         * At 100 the bar is hidden. Any lower value shows it again, so a later navigation brings
         * the bar back.
         */
        override fun onProgressChanged(view: WebView, newProgress: Int) {

            if (newProgress == 100) {
                myProgressBar.visibility = View.GONE//加载完网页进度条消失
            } else {
                if (View.GONE == myProgressBar.visibility) {
                    myProgressBar.visibility = View.VISIBLE //开始加载网页时显示进度条
                }
                myProgressBar.progress = newProgress//设置进度值
            }
            super.onProgressChanged(view, newProgress)

        }
    }
}
