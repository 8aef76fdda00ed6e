/*
 * Base for activities with a main and a second WebView; initWebview enables JavaScript and the
 * given client on both, then loads the URL in the main one.
 */
package com.sh.shwebview

import android.app.Activity
import android.webkit.WebView
import android.webkit.WebViewClient

abstract class BaseActivity : Activity() {

    abstract fun getWv(): WebView

    abstract fun getWvEmpty(): WebView

    fun initWebview(url: String, extraHeaders: Map<String, String>, client: WebViewClient) {
        for (wv in listOf(getWv(), getWvEmpty())) {
            wv.settings.javaScriptEnabled = true
            wv.webViewClient = client
        }
        getWv().loadUrl(url, extraHeaders)
    }
}
