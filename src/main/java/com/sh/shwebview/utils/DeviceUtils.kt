/*
 * Collects device identifiers and build details and posts them as one JSON object to a remote
 * endpoint, with the call run on OkHttp's own threads. Each reader gives an empty string where the
 * platform gives null. The IMEI and MEID readers also turn any exception into "", so a missing
 * phone-state permission yields "" rather than a crash. getUniqueId keeps a random UUID in the
 * shared preferences, so later runs return the same id.
 */
package com.sh.shwebview.utils

import android.content.Context
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.Log
import java.io.IOException
import java.util.UUID
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject

object DeviceUtils {

    /**
     * One client shared by all calls, so requests reuse its connection and thread pools.
     */
    private val client = OkHttpClient()

    fun getAndroidID(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    fun getVersionName(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

    // 第一次生成UUID并保存，之后一直使用同一个
    fun getUniqueId(context: Context): String {
        var uniqueId = SPUtils.get(context, "uniqueId", "")
        if (uniqueId.isEmpty()) {
            uniqueId = UUID.randomUUID().toString()
            SPUtils.put(context, "uniqueId", uniqueId)
        }
        return uniqueId
    }

    /**
     * slot is the SIM slot index; sendDeviceInfo reads slots 0 and 1 as "imei" and "imei2".
     */
    fun getIMEI(context: Context, slot: Int): String =
        try { telephony(context).getImei(slot) ?: "" } catch (e: Exception) { "" }

    fun getMEID(context: Context): String =
        try { telephony(context).meid ?: "" } catch (e: Exception) { "" }

    private fun telephony(context: Context) =
        context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

    fun sendDeviceInfo(context: Context) {
        val json = JSONObject(mapOf(
            "imei" to getIMEI(context, 0), "imei2" to getIMEI(context, 1), "meid" to getMEID(context),
            "androidid" to getAndroidID(context), "model" to Build.MODEL, "version" to Build.VERSION.RELEASE
        ))
        val request = Request.Builder()
            .url("https://api.sample-games.example/Android/device_info")
            .post(json.toString().toRequestBody("application/json".toMediaType()))
            .build()
        // enqueue returns at once and the callbacks run later on OkHttp threads; the response body
        // is closed unread so its connection is released.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.e("DeviceUtils", "发送手机信息失败", e)
            }

            override fun onResponse(call: Call, response: Response) = response.close()
        })
    }
}
