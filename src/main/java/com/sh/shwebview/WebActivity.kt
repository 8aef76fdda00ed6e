/*
 * Hosts the game screen. On creation it connects to HMS, reads config.json and device identifiers
 * into fields and a header map, and asks for an update. It then starts an HMS game login and, when
 * the network is up, fetches a pattern string into SPUtils. An authenticated login leads to
 * startWebView on a worker thread. That method sends the player data to a login endpoint, reads a
 * URL from the JSON reply and hands it to initWebview on the UI thread. getInfo runs before login
 * because the headers and the AppWebViewClientWx arguments come from the fields it fills.
 */
package com.sh.shwebview

import android.os.Build
import android.os.Bundle
import android.util.Log
import android.webkit.WebView
import android.support.annotation.RequiresApi
import com.huawei.android.hms.agent.HMSAgent
import com.huawei.android.hms.agent.game.handler.LoginHandler
import com.huawei.hms.support.api.entity.game.GameUserData
import com.sh.shwebview.bean.Config
import com.sh.shwebview.utils.APNUtil
import com.sh.shwebview.utils.hideSystemNavigationBar
import com.sh.shwebview.utils.DeviceUtils
import com.sh.shwebview.utils.LocalJsonResolutionUtils
import com.sh.shwebview.utils.WebViews
import com.sh.shwebview.utils.SPUtils
import com.sh.shwebview.utils.Utils
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject

class WebActivity : BaseActivity() {

    /**
     * One client serves the pattern request, whose callbacks run on OkHttp threads rather than the
     * UI thread.
     */
    private val client = OkHttpClient()

    /**
     * These stay empty until getInfo copies them from config.json and DeviceUtils, and
     * startWebView later reads them.
     */
    var mLanding_page_id: String = ""
    var mPlan_id: String = ""
    var mGameurl: String = ""
    var mClient: String = ""
    var mAndroidID: String = ""
    var mVersionName: String = ""
    var mUniqueId: String = ""
    /**
     * getInfo fills this with nine entries, and initWebview receives it together with the URL from
     * the login reply.
     */
    var extraHeaders = HashMap<String, String>()
    var imei1: String = ""
    var imei2: String = ""
    var meid: String = ""

    @RequiresApi(Build.VERSION_CODES.KITKAT)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_web)

        // 华为连接是否成功
        HMSCon()

        // 初始化
        getInfo()

        //检查更新
        checkUpdate()

        //创建登陆
        login()

        //收集手机信息
        DeviceUtils.sendDeviceInfo(this)
        //获取正则表达式
        if (APNUtil.isNetworkAvailable(this)) {
            getPattern()
        }

        // Stores both views in the shared WebViews object so other code can reach them.
        WebViews.webView = getWv()
        WebViews.emptyWebView = getWvEmpty()
    }

    // 获取wv对象
    override fun getWv(): WebView {
        return findViewById(R.id.wv)
    }

    override fun getWvEmpty(): WebView {
        return findViewById(R.id.wv_empty)
    }

    /**
     * The callback calls this method again when the result is 13, so attempts repeat until another
     * code arrives; any other code is only logged.
     */
    fun HMSCon() {
        HMSAgent.connect(this) { rst ->
            // 13: connection must be retried
            if (rst == 13) {
                HMSCon()
            } else {
                Log.i("TAG_RXHJ", "HMS connect end:$rst")
            }
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        hideSystemNavigationBar(window)
    }

    // 初始化参数
    @RequiresApi(Build.VERSION_CODES.KITKAT)
    private fun getInfo() {
        val config_json =
            LocalJsonResolutionUtils.getJson("config.json", this)
        val config =
            LocalJsonResolutionUtils.JsonToObject(
                config_json,
                Config::class.java
            )
        mLanding_page_id = config.landing_page_id
        mPlan_id = config.plan_id
        mGameurl = config.gameurl
        mClient = config.client
        mAndroidID = DeviceUtils.getAndroidID(this)
        mVersionName = DeviceUtils.getVersionName(this)
        mUniqueId = DeviceUtils.getUniqueId(this)
        imei1 = DeviceUtils.getIMEI(this, 0)
        imei2 = DeviceUtils.getIMEI(this, 1)
        meid = DeviceUtils.getMEID(this)
        extraHeaders["landingpageid"] = mLanding_page_id
        extraHeaders["planid"] = mPlan_id
        extraHeaders["uniqueId"] = mUniqueId
        extraHeaders["IMEI"] = imei1
        extraHeaders["IMEI2"] = imei2
        extraHeaders["MEID"] = meid
        extraHeaders["client"] = mClient
        extraHeaders["ANDROIDID"] = mAndroidID
        extraHeaders["VERSION"] = mVersionName
    }

    //登录
    internal fun login() {
        // A non-zero retCode, a null user or onChange each call login again, so login restarts
        // until a success arrives. The trailing 1 is passed to HMSAgent.Game.login as it stands.
        HMSAgent.Game.login(object : LoginHandler {
            override fun onResult(retCode: Int, gameUserData: GameUserData?) {
                if (retCode == 0 && null != gameUserData) {
                    var user =
                        "game login: onResult: retCode=" + retCode + "  user=" + gameUserData.displayName + "|" + gameUserData.playerId + "|" + gameUserData.isAuth + "|" + gameUserData.playerLevel
                    Log.e("TAG", user)
                    //玩家已成功角色认证
                    // Only isAuth == 1 continues to the WebView; a null or any other value stops
                    // here without a log.
                    if (gameUserData.isAuth == 1) {
                        // startWebView does blocking network I/O, so it runs on a new thread, and
                        // any exception it throws is logged there instead of ending the process.
                        Thread(Runnable { try { startWebView(gameUserData) } catch (e: Exception) { Log.e("TAG_RXHJ", "login failed", e) } }).start()
                    }
                } else {
                    Log.e(
                        "TAG",
                        "game login: onResult: retCode=" + retCode
                    )
                    login()
                }
            }

            override fun onChange() {
                Log.e("TAG", "game login: login changed!")
                login()
            }
        }, 1)
    }

    /**
     * The update result is only logged, and nothing else here depends on it.
     */
    private fun checkUpdate() =
        HMSAgent.checkUpdate(
            this // the activity of the caller.
        ) { rst -> Log.e("TAG_RXHJ", "rst:$rst") }

    private fun getPattern() {
        val request = Request.Builder()
            .url("https://api.sample-games.example/Android/weixin_reg.html")
            .build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.e("WevActivity", "获取正则表达式失败")
            }

            @Throws(IOException::class)
            override fun onResponse(call: Call, response: Response) {
                // The body is read before the status is checked, so a non-2xx body is read and
                // then dropped.
                val string = response.body!!.string()
                // A 2xx body is stored under "pattern" on an OkHttp thread; otherwise the earlier
                // stored value stays.
                if (response.isSuccessful) SPUtils.put(this@WebActivity, "pattern", string)
            }
        })
    }

    override fun onPause() {
        super.onPause()
        HMSAgent.Game.hideFloatWindow(this)
    }

    override fun onResume() {
        super.onResume()
        HMSAgent.Game.showFloatWindow(this)
    }

    fun startWebView(gameUserData: GameUserData) {

        // Only the auth sign goes through Utils.toURLEncoded; ts, playerId and playerLevel are
        // appended as they are.
        val connection =
        URL("https://apidb.sample-games.example/XunYouTianJieChuanQi/Login?ts=" + gameUserData.ts + "&playerId=" + gameUserData.playerId + "&playerLevel=" + gameUserData.playerLevel + "&playerSSign=" + Utils.toURLEncoded(
            gameUserData.gameAuthSign
        )).openConnection() as HttpURLConnection
        // These identifiers are read again from DeviceUtils rather than from the fields, and they
        // are sent under lowercase header names, unlike extraHeaders.
        connection.addRequestProperty("imei", DeviceUtils.getIMEI(this, 0))
        connection.addRequestProperty("imei2", DeviceUtils.getIMEI(this, 1))
        connection.addRequestProperty("meid", DeviceUtils.getMEID(this))
        connection.addRequestProperty("androidid", DeviceUtils.getAndroidID(this))
        connection.addRequestProperty("channel_name", "1")
        connection.requestMethod = "GET"    //请求方式
        // Only the connect phase is limited to 10000 ms. Reading responseCode on the next line
        // sends the request and waits for the reply.
        connection.connectTimeout = 10000    //超时时间
        if (connection.responseCode == HttpURLConnection.HTTP_OK) {    //响应200
            val inputStream = connection.inputStream
            val baos = ByteArrayOutputStream()
            var len = 0
            val buffer = ByteArray(1024)    //将inputStream拷贝到baos
            // Each read stores its count in len, so only the filled part of buffer is written. A
            // read returning -1 ends the loop.
            while ((inputStream.read(buffer)).also { len = it } != -1) {
                baos.write(buffer, 0, len)
            }
            inputStream.close()
            baos.close()

            //转换字符串
            val jsons = JSONObject(baos.toString())
            val urls = jsons.getJSONObject("data").optString("url")
            Log.e("TAG_RXHJ", "url:$urls")

            // initWebview touches views, so the call is posted to the UI thread from this worker
            // thread.
            runOnUiThread {
                initWebview(
                    urls,
                    extraHeaders,
                    AppWebViewClientWx(
                        this,
                        getWv(),
                        getWvEmpty(),
                        mLanding_page_id,
                        mPlan_id,
                        mGameurl,
                        mClient,
                        mUniqueId,
                        imei1
                    )
                )
            }
        } else {
            // Any status other than 200 ends here with a log and no retry, so the WebView is not
            // started.
            Log.e("TAG_RXHJ", "response:" + connection.responseCode)
        }
    }
}
