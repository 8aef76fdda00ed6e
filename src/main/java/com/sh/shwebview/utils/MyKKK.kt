package com.sh.shwebview.utils

import android.webkit.WebView

object MyKKK {
    var webViewK: WebView? = null
    var emptyWebView: WebView? = null
}
