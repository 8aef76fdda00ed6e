/*
 * Reads a whole text file from the app's assets, and maps JSON text onto a given class with Gson.
 */
package com.sh.shwebview.utils

import android.content.Context
import com.google.gson.Gson

object LocalJsonResolutionUtils {

    fun getJson(fileName: String, context: Context): String =
        context.assets.open(fileName).bufferedReader().use { it.readText() }

    fun <T> JsonToObject(json: String, type: Class<T>): T = Gson().fromJson(json, type)
}
