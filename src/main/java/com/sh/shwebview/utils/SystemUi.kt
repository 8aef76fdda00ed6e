/*
 * Hides the navigation and status bars in sticky immersive mode, where a swipe shows them only
 * briefly.
 */
package com.sh.shwebview.utils

import android.os.Build
import android.support.annotation.RequiresApi
import android.view.View
import android.view.Window

@RequiresApi(Build.VERSION_CODES.KITKAT)
fun hideSystemNavigationBar(window: Window) {
    window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
}
