/*
 * Holds the two WebViews for the whole process; each is null until code sets it.
 */
package com.sh.shwebview.utils

import android.webkit.WebView

object WebViews {
    var webView: WebView? = null
    var emptyWebView: WebView? = null
}
