/*
 * Opens the URL in the "h5_url" extra in a WebView with JavaScript on, keeping navigation inside
 * this screen. The page is titled by "h5_name", or, when that is null or empty, by each title the
 * page reports.
 */
package com.aldatec.customer.ui.activity

import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.aldatec.customer.R
import com.aldatec.customer.base.BaseActivity
import com.aldatec.customer.widget.ChangeLightImageView

/**
 * Shows the web page "h5_url" under the title "h5_name"; without a name the page's own title shows.
 */
class CommonWebActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_common_web)
        val name = intent.getStringExtra("h5_name")
        val tvPageName = findViewById<TextView>(R.id.tv_page_name)
        tvPageName.text = name
        findViewById<ChangeLightImageView>(R.id.back_left).setOnClickListener { finish() }
        val webView = findViewById<WebView>(R.id.webView)
        webView.settings.javaScriptEnabled = true
        // A plain WebViewClient keeps link taps inside this WebView instead of handing them to a
        // browser.
        webView.webViewClient = WebViewClient()
        webView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                // The check is on the extra, not on the shown text, so each new page title
                // replaces the last one.
                if (name.isNullOrEmpty()) tvPageName.text = title
            }
        }
        webView.loadUrl(intent.getStringExtra("h5_url") ?: "")
    }
}
