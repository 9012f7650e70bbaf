// Stand-in for the unserved X5 browser engine (com.tencent.smtt): only the members this app calls, written from its callers.
package com.tencent.smtt.sdk;

import com.tencent.smtt.export.external.interfaces.JsResult;

/** Told about the page: its title, its load progress and its JS alerts. */
public class WebChromeClient {
    public void onReceivedTitle(WebView view, String title) {
    }

    public void onProgressChanged(WebView view, int newProgress) {
    }

    /** true: the alert was handled here; false: the web view shows it itself. */
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return false;
    }
}
