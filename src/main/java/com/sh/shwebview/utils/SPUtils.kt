/*
 * Stores strings in one private preferences file; put writes with apply, which is asynchronous,
 * but get sees the new value at once.
 */
package com.sh.shwebview.utils

import android.content.Context

object SPUtils {

    private fun sp(context: Context) = context.getSharedPreferences("share_data", Context.MODE_PRIVATE)

    fun put(context: Context, key: String, value: String) = sp(context).edit().putString(key, value).apply()

    fun get(context: Context, key: String, defaultValue: String): String =
        sp(context).getString(key, defaultValue) ?: defaultValue
}
