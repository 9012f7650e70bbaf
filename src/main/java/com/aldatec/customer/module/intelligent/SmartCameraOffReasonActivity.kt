/*
 * Shows a help page in a WebView explaining why a smart device may be offline. onCreate reads the
 * "device_type" extra and then builds the view, which picks the page title and help URL, clears
 * cookies and cache, configures the WebView, attaches its two clients and loads the URL. The
 * chrome client drives the progress bar, and the view client keeps clicked links inside the same
 * WebView. onDestroy empties the WebView, detaches it and destroys it before the activity is torn
 * down.
 */
package com.aldatec.customer.module.intelligent

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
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
import com.aldatec.customer.widget.ChangeLightImageView

class SmartCameraOffReasonActivity:BaseActivity() {



    // 设备类型
    var deviceType:String = ""

    // webView 离线可能原因的Url;
    var offReasonUrl:String= "";

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera_off_reason)
        // Must run before initView, which reads deviceType; reversed, deviceType would still be ""
        // and the camera page would load.
        initBundleData()
        initView()
    }

    /**
     *  初始化Bundle数据
     */
    private fun initBundleData() {
        // 获取bundle数据
        // Throws if the Intent carries no extras or no "device_type" string, so the caller must
        // always pass it.
        deviceType = intent.extras!!.getString("device_type")
    }

    /**
     * 初始化页面;
     */
    private fun initView() {

        // Case-sensitive exact match, so only "watch" selects the watch page; any other value,
        // including "Watch" or "", gets the camera title and URL.
        if (deviceType.equals("watch")){
            // 设置页面名称
            findViewById<TextView>(R.id.tv_page_name).setText("智能手表离线可能原因")
            offReasonUrl = "http://offline-help.example/mi/offline/view.htm"
        }else{
            // 设置页面名称
            findViewById<TextView>(R.id.tv_page_name).setText("智能摄像机离线可能原因")
            offReasonUrl = "http://offline-help.example/mi/camera/offLine.htm"
        }
        // 返回页面;
        findViewById<ChangeLightImageView>(R.id.back_left).setOnClickListener(object :View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }
        })


        // 清除Cookie并初始化WebView
         removeCookie(this)
         // Settings are applied before the clients are set and loadUrl runs, so the first load
         // already has JavaScript enabled and the no-cache mode set.
         initWebView(findViewById<WebView>(R.id.webView_reason))
        // 清除缓存
        findViewById<WebView>(R.id.webView_reason).clearCache(true)
        // 清除Cookie;
        removeCookie(this)
        findViewById<WebView>(R.id.webView_reason).setWebChromeClient(
                MyWebChromeViewClient()
        )
        findViewById<WebView>(R.id.webView_reason).setWebViewClient(MyWebViewClient())
        // 加载默认URL
        findViewById<WebView>(R.id.webView_reason).loadUrl(offReasonUrl)
    }

    // 释放WebView
    override fun onDestroy() {
        // Teardown order is: blank the page, drop history, detach from the parent, then destroy.
        val webView = findViewById<WebView>(R.id.webView_reason)
        if (findViewById<WebView>(R.id.webView_reason) != null) {

            // Loading an empty document replaces the help page before the view is removed.
            findViewById<WebView>(R.id.webView_reason).loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
            findViewById<WebView>(R.id.webView_reason).clearHistory()

            (findViewById<WebView>(R.id.webView_reason).parent as ViewGroup).removeView(findViewById<WebView>(R.id.webView_reason))
            // destroy comes after the view is detached and is the last call made on it; the view
            // must not be used afterwards.
            webView.destroy()
        }
        super.onDestroy()
    }

    /**
     * @ 同步Cookie;
     * @ 清除Cookie;
     * param context
     */
    private fun removeCookie(context: Context) {
        // createInstance has to come before CookieSyncManager.getInstance, which throws if no
        // instance was created.
        CookieSyncManager.createInstance(context)
        CookieManager.getInstance().removeAllCookie()
        CookieSyncManager.getInstance().sync()
    }


    /**
     * 初始化webView
     * param mWebView
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView(mWebView: WebView) {
        mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        val webSettings = mWebView.settings
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        // Every load goes to the network, matching the clearCache(true) call in initView.
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        mWebView.requestFocusFromTouch()
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH)
        webSettings.setUseWideViewPort(true)
        webSettings.loadWithOverviewMode = true // 缩放至屏幕的大小
        webSettings.setSupportZoom(true) // 支持缩放，默认为true
        webSettings.builtInZoomControls = true // 设置内置的缩放控件
        // A value of 100 means text is drawn at 100 percent, with no extra scaling.
        webSettings.textZoom = 100
        webSettings.setDisplayZoomControls(false) //隐藏原生的缩放控件
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN // 支持内容重新布局
        webSettings.supportMultipleWindows()// 多窗口
        webSettings.setAllowFileAccess(true)// 设置可以访问文件
        webSettings.setNeedInitialFocus(true)// 当webview调用requestFocus时为webview设置节点
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.loadsImagesAutomatically = true // 支持自动加载图片
        webSettings.defaultTextEncodingName = "utf-8"// 设置编码格式

        webSettings.standardFontFamily = ""
        // Used only where the page sets no size of its own; minimumFontSize below stops text
        // shrinking under 10.
        webSettings.defaultFontSize = 20 // 默认字体大小;
        webSettings.minimumFontSize = 10 //设置WebView可以使用的最小字体大小，默认为 8
    }
    /**
     * MyWebChromeViewClient 设置进度条
     */
    private inner class MyWebChromeViewClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            // For example, progress 40 shows the bar and sets it to 40, progress 100 hides it, and
            // a later navigation reporting 10 shows it again.
            if (newProgress == 100) {
                findViewById<ProgressBar>(R.id.myProgressBar).setVisibility(View.GONE)
            } else {
                // A bar hidden at 100 percent of an earlier page is shown again.
                if (View.VISIBLE != findViewById<ProgressBar>(R.id.myProgressBar).getVisibility()) {
                    findViewById<ProgressBar>(R.id.myProgressBar).setVisibility(View.VISIBLE)
                }
                findViewById<ProgressBar>(R.id.myProgressBar).setProgress(newProgress)
            }
            super.onProgressChanged(view, newProgress)
        }
    }

    /**
     * MyWebViewClient 监听Url中点击链接
     */
    private inner class MyWebViewClient : WebViewClient() {
        /**
         * Returning true marks the URL as handled here, and because loadUrl is called on the same
         * view, links open in this WebView with its settings and progress bar rather than in
         * another app.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            view.loadUrl(url)
            return true
        }
    }



}
