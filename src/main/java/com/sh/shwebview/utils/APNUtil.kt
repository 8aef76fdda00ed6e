/*
 * Reports whether an active network exists and is connected; gives false when there is no active
 * network.
 */
package com.sh.shwebview.utils

import android.content.Context
import android.net.ConnectivityManager

object APNUtil {

    fun isNetworkAvailable(context: Context): Boolean {
        val manager = context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }
}
