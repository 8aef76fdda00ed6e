/*
 * Routes each link the page tries to open. A URL that wholly matches the regex stored under
 * "pattern" loads in the second WebView with the game URL as Referer. Any scheme not starting with
 * "http" goes to another app through an ACTION_VIEW intent. Everything else reloads in the same
 * view with the headers built at construction.
 */
package com.sh.shwebview

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import android.webkit.WebViewClient
import com.sh.shwebview.utils.SPUtils

class AppWebViewClientWx(
    private val activity: Activity,
    wv: WebView,
    private val wvEmpty: WebView,
    landing_page_id: String,
    plan_id: String,
    private val gameurl: String,
    client: String,
    uniqueId: String,
    imei1: String
) : WebViewClient() {

    private val headers = mapOf(
        "landingpageid" to landing_page_id,
        "planid" to plan_id,
        "client" to client,
        "uniqueId" to uniqueId,
        "IMEI" to imei1
    )

    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        // The regex is read from preferences on every call, so a newly stored pattern applies at
        // once; matches() needs the whole URL to fit, not just a part of it.
        if (Regex(SPUtils.get(activity, "pattern", "")).matches(url)) {
            // 微信支付页面在隐藏的WebView中打开
            wvEmpty.loadUrl(url, mapOf("Referer" to gameurl))
        } else if (!url.startsWith("http")) {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } else {
            view.loadUrl(url, headers)
        }
        // Returning true stops WebView from loading the URL itself, so the branch above has
        // already done all the loading.
        return true
    }
}
