// Stand-in for the unserved X5 browser engine (com.tencent.smtt): only the members this app calls, written from its callers.
package com.tencent.smtt.sdk;

/** Told about the web view's navigation; the app overrides nothing. */
public class WebViewClient {
}
