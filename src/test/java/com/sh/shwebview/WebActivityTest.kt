/*
 * Robolectric tests that drive WebActivity through HMSAgent and the local HTTPS GameServer. They
 * check sign-in, request headers, link routing, pattern and device-info fetching, the float window
 * and debug overlays. Answers queued on HMSAgent are used first and the defaults after. Each test
 * launches a fresh activity through launch(), and asynchronous results are awaited with waitFor,
 * which runs the main looper between polls.
 */
package com.sh.shwebview

import android.content.Intent
import android.net.ConnectivityManager
import android.os.Build
import android.os.Looper
import android.telephony.TelephonyManager
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import com.huawei.android.hms.agent.HMSAgent
import com.huawei.android.hms.agent.HMSAgent.Game
import com.sh.shwebview.utils.WebViews
import com.sh.shwebview.utils.SPUtils
import com.sh.shwebview.utils.setDebugLoginInfo
import gameserver.GameServer
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/**
 * Starts the server at most once per JVM, then creates, starts and resumes a WebActivity through
 * setup(); the controller is returned so tests can pause it or report window focus.
 */
fun launch() = GameServer.start().let { Robolectric.buildActivity(WebActivity::class.java).setup() }

/**
 * Polls done every 20 ms until it holds or millis pass, idling the main looper before each check
 * so posted callbacks run; returns whether it held. A short waitFor(1000) that returns false shows
 * something did not happen within a second.
 */
fun waitFor(millis: Long = 10000, done: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + millis
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return true
        Thread.sleep(20)
    }
    return false
}

/**
 * The last URL given to loadUrl on this view, as recorded by its shadow, or null if none was
 * given.
 */
val WebView.loaded: String? get() = shadowOf(this).lastLoadedUrl

/**
 * The link pattern as now stored, or the default when none is stored.
 */
fun pattern() = SPUtils.get(getApplication(), "pattern", "")

@RunWith(RobolectricTestRunner::class)
class WebActivityTest {

    // The URL the server returns on login for this player id, which is the id the default sign-in
    // answer uses.
    private val gameUrl = GameServer.gameUrl("890086000102")

    // True when any message logged under tag TAG_RXHJ equals msg exactly.
    private fun logged(msg: String) = ShadowLog.getLogsForTag("TAG_RXHJ").any { it.msg == msg }

    @Test
    fun launchHidesNavigationBarAndHandsViewsOn() {
        val activity = launch().windowFocusChanged(true).get()
        assertEquals(View.GONE, activity.getWvEmpty().visibility)
        assertTrue(activity.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION != 0)
        assertEquals(listOf(activity.getWv(), activity.getWvEmpty()), listOf(WebViews.webView, WebViews.emptyWebView))
    }

    @Test
    fun hmsConnectRetries13AndChecksUpdate() {
        // The first two connect calls get 13 and later ones get 0; the log "HMS connect end:0"
        // shows connect was tried again until it succeeded, and "rst:0" shows the update check
        // then ran.
        HMSAgent.connectResults.addAll(listOf(13, 13))
        launch()
        assertTrue(logged("HMS connect end:0") && logged("rst:0"))
    }

    @Test
    fun settingsAndDeviceIdsFillHeaders() {
        val telephony = shadowOf(getApplication().getSystemService(TelephonyManager::class.java))
        // Only slot 1 is set, and the activity sends slot 1 as the IMEI2 header.
        telephony.setImei(1, "8602")
        val headers = launch().get().extraHeaders
        assertEquals(listOf("101", "8602", "1.0"), listOf(headers["landingpageid"], headers["IMEI2"], headers["VERSION"]))
        // On the second launch uniqueId must match the first, because it persists in preferences,
        // and IMEI2 must be empty once the phone-state permission is withdrawn.
        telephony.setReadPhoneStatePermission(false)
        val again = launch().get().extraHeaders
        assertEquals(listOf(headers["uniqueId"], ""), listOf(again["uniqueId"], again["IMEI2"]))
    }

    @Test
    fun signInLoadsGamePage() {
        val activity = launch().get()
        // Sign-in runs asynchronously; the default login answer gives player 890086000102 with
        // sign "sig+/==", so the server answers with gameUrl for that id.
        assertTrue(waitFor { activity.getWv().loaded == gameUrl })
        assertEquals(activity.extraHeaders, shadowOf(activity.getWv()).lastAdditionalHttpHeaders)
        // The sign must arrive URL-encoded: '+' as %2B, '/' as %2F and each '=' as %3D.
        assertTrue(GameServer.loginQuery.endsWith("&playerSSign=sig%2B%2F%3D%3D"))
        assertEquals("1", GameServer.loginHeaders.getFirst("channel_name"))
        assertTrue(activity.getWvEmpty().settings.javaScriptEnabled)
    }

    @Test
    fun failedSignInIsRetriedAndChangeSignsInAgain() {
        // A queued code 1 with no player makes the first sign-in fail, and the default answer on
        // the retry succeeds. After about:blank, onChange on the saved handler must sign in again,
        // which the game page reloading shows.
        Game.logins.add(1 to null)
        val wv = launch().get().getWv()
        assertTrue(waitFor { wv.loaded == gameUrl })
        wv.loadUrl("about:blank")
        Game.handler!!.onChange()
        assertTrue(waitFor { wv.loaded == gameUrl })
    }

    @Test
    fun unauthorisedPlayerOrRefusedSignInLoadsNothing() {
        // One queued answer per launch: isAuth 0; an authorised player with an empty sign, which
        // the server rejects with 403; and one with an empty ts, which fails the server's
        // ts=digits check and gets a message instead of a URL.
        Game.logins.addAll(listOf(0 to Game.player(0, "sig"), 0 to Game.player(1, ""), 0 to Game.player(1, "sig", "")))
        val first = launch().get().getWv()
        assertFalse(waitFor(1000) { first.loaded != null })
        val second = launch().get().getWv()
        assertTrue(waitFor { logged("response:403") })
        assertNull(second.loaded)
        launch()
        assertTrue(waitFor { logged("login failed") })
    }

    @Test
    fun deviceInfoIsSent() {
        // Cleared so the wait can only succeed on this launch's post.
        GameServer.deviceInfo = ""
        launch()
        assertTrue(waitFor { GameServer.deviceInfo != "" })
        assertEquals(Build.MODEL, JSONObject(GameServer.deviceInfo).getString("model"))
    }

    @Test
    fun patternIsStoredOnlineOnly() {
        launch()
        assertTrue(waitFor { pattern() == GameServer.PATTERN })
        // With the stored pattern cleared and no active network, a second launch must not fetch it
        // again within a second.
        SPUtils.put(getApplication(), "pattern", "")
        shadowOf(getApplication().getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        launch()
        assertFalse(waitFor(1000) { pattern() != "" })
    }

    @Test
    fun inGameLinksGoToPaymentViewOtherAppOrSameView() {
        val activity = launch().get()
        val wv = activity.getWv()
        assertTrue(waitFor { wv.loaded == gameUrl && pattern() != "" })
        val client = shadowOf(wv).webViewClient
        val pay = "https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb"
        client.shouldOverrideUrlLoading(wv, pay)
        assertEquals(pay, activity.getWvEmpty().loaded)
        assertEquals(mapOf("Referer" to activity.mGameurl), shadowOf(activity.getWvEmpty()).lastAdditionalHttpHeaders)
        client.shouldOverrideUrlLoading(wv, "weixin://wap/pay")
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).nextStartedActivity.action)
        client.shouldOverrideUrlLoading(wv, gameUrl + "&shop")
        assertEquals(gameUrl + "&shop", wv.loaded)
        assertEquals(activity.mUniqueId, shadowOf(wv).lastAdditionalHttpHeaders["uniqueId"])
    }

    @Test
    fun floatWindowShowsOnResumeOnly() {
        // setup() resumes the activity, so the window is already shown; pause must hide it.
        val controller = launch()
        assertTrue(Game.floatWindowShown)
        controller.pause()
        assertFalse(Game.floatWindowShown)
    }

    @Test
    fun debugOverlayShowsOverActivityOnly() {
        // Each call on the activity adds an EditText to the content view and the call on the
        // Application adds none there, so three children means one existing child plus two
        // overlays. The player overload's text ends with "playerSSign:" and the sign.
        val activity = launch().get()
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        activity.setDebugLoginInfo(Game.player(1, "sig"))
        getApplication().setDebugLoginInfo("elsewhere")
        activity.setDebugLoginInfo("info")
        assertEquals(3, content.childCount)
        assertTrue((content.getChildAt(1) as EditText).text.endsWith("playerSSign:sig"))
        assertEquals("info", (content.getChildAt(2) as EditText).text.toString())
    }
}
