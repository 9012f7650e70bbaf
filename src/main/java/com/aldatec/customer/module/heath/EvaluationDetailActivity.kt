/*
 * Shows an assessment detail page inside a WebView. onCreate reads the evaluation id and type from
 * the intent, configures the WebView, then builds a URL from a stored token, that id and type,
 * clears cookies and cache, and loads it with an explicit user-agent header. The inner
 * WebViewClient keeps navigation inside the WebView and copies each finished page's title into the
 * header, while the WebChromeClient drives the progress bar. onDestroy blanks, detaches and
 * destroys the WebView, and getResources pins the font scale so system font size settings are
 * ignored.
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
import android.widget.ProgressBar
import android.widget.TextView
import com.aldatec.customer.R
import com.aldatec.customer.base.BaseActivity
import com.aldatec.customer.utils.AppSharePreferenceMgr
import com.aldatec.customer.widget.ChangeLightImageView
import java.util.HashMap

class EvaluationDetailActivity : BaseActivity(), View.OnClickListener {

    /**
     * Stays 0 if the intent has no evaluationId extra, because getLong returns 0 by default.
     */
    private var evaluationId: Long = 0
    private var type: String? = null
    private var strToken: String? = null
    private var requestUrl: String? = null


    /**
     * initBundleData must run before initViewAndEvent, because the request URL is built from
     * evaluationId and type.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_evaluation_detail)
        initBundleData()
        initWebView(findViewById(R.id.webView))
        initViewAndEvent()
        initData()
    }

    private fun initWebView(webView: WebView) {
        webView.getSettings().setBuiltInZoomControls(true)
        //设置网页布局类型
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS)
        //设置此属性，可任意比例缩放
        webView.getSettings().setUseWideViewPort(true)
        // Together with the wide viewport, this zooms out so the page's full width fits the
        // screen.
        webView.getSettings().setLoadWithOverviewMode(true)
        webView.getSettings().setSavePassword(true)
        webView.getSettings().setSaveFormData(true)
        //js交互
        webView.getSettings().setJavaScriptEnabled(true)
        //设置定位的支持
        webView.getSettings().setGeolocationEnabled(true)

    }

    private fun initData() {
    }

    private fun initViewAndEvent() {
        // Starts blank; MyWebViewClient fills in the page title once loading finishes.
        findViewById<TextView>(R.id.tv_page_name).text = ""
        findViewById<ChangeLightImageView>(R.id.back_left).setOnClickListener(this)

        // The stored value is cast to String, so a stored value of any other type throws
        // ClassCastException here.
        strToken = AppSharePreferenceMgr.get(mContext, "tokentest", "") as String
        // For example, id 42 and type "A" end the URL with "&id=42&assessmentType=A"; a null type
        // is concatenated as the text "null".
        requestUrl = "https://hm.app.example/mc/assessment/detail.htm?access_token=" + strToken + "&id=" + evaluationId + "&assessmentType=" + type

        // Cookies and cache are cleared before loadUrl below, so the page starts without state
        // from earlier sessions.
        removeCookie(mContext)
        findViewById<WebView>(R.id.webView).clearCache(true)
        val settings = findViewById<WebView>(R.id.webView).getSettings()
        val ua = settings.userAgentString
        val map: MutableMap<String, String> = HashMap()
        // Sends the WebView's own default user agent as an explicit header on the first request.
        map["user-agent"] = ua
        findViewById<WebView>(R.id.webView).loadUrl(requestUrl, map)
        findViewById<WebView>(R.id.webView).webChromeClient = MyWebChromeViewClient()
        //复写webviewClient类
        findViewById<WebView>(R.id.webView).webViewClient = MyWebViewClient()
        // 不记录 access_token
        Log.e(TAG, "id=" + evaluationId + "&assessmentType=" + type)
    }

    private fun initBundleData() {
        // Both lines throw NullPointerException through !! if the activity was started without
        // extras.
        type = intent.extras!!.getString("evaluationType")
        evaluationId = intent.extras!!.getLong("evaluationId")
    }

    /**
     * 清除Cookie
     */
    fun removeCookie(context: Context) {
        // createInstance has to run before CookieSyncManager.getInstance, which otherwise throws
        // IllegalStateException.
        CookieSyncManager.createInstance(context)
        CookieManager.getInstance().removeAllCookie()
        CookieSyncManager.getInstance().sync()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.back_left -> finish()
            else -> {
            }
        }
    }

    override fun onDestroy() {
        val webView = findViewById<WebView>(R.id.webView)
        if (findViewById<WebView>(R.id.webView) != null) {
            // Loading empty HTML replaces the current page before teardown; the WebView is then
            // removed from its parent, because it must be detached before destroy.
            findViewById<WebView>(R.id.webView).loadDataWithBaseURL(null, "", "text/html", "utf-8", null)

            //清空历史记录
            findViewById<WebView>(R.id.webView).clearHistory()
            ((findViewById<WebView>(R.id.webView)).parent as ViewGroup).removeView(findViewById(R.id.webView))
            webView.destroy()
        }
        super.onDestroy()
    }

    override fun getResources(): Resources {
        //禁止app字体大小跟随系统字体大小调节
        val resources = super.getResources()
        // setToDefaults sets fontScale to 1.0, and applying it on every call keeps text at its
        // default size.
        val configuration = Configuration()
        configuration.setToDefaults() //设置默认
        resources.updateConfiguration(configuration, resources.displayMetrics)
        return resources
    }

    private inner class MyWebViewClient : WebViewClient() {

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            val title = view?.getTitle()
            // A null title leaves the header showing whatever it showed before.
            if (title != null) {
                findViewById<TextView>(R.id.tv_page_name).text = title
            }
        }

        /**
         * Loading the URL here and returning true keeps link navigation in this WebView instead of
         * handing it to another app.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            view.loadUrl(url)
            return true
        }
    }

    private inner class MyWebChromeViewClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            // At 100 the bar hides; a later navigation reporting, say, 30 shows it again and sets
            // its progress to 30.
            if (newProgress == 100) {
                findViewById<ProgressBar>(R.id.myProgressBar).visibility = View.GONE
            } else {
                if (View.GONE == findViewById<ProgressBar>(R.id.myProgressBar).visibility) {
                    findViewById<ProgressBar>(R.id.myProgressBar).visibility = View.VISIBLE
                }
                findViewById<ProgressBar>(R.id.myProgressBar).progress = newProgress
            }
            super.onProgressChanged(view, newProgress)
        }
    }
}
