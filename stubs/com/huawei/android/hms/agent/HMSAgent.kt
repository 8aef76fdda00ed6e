// Stand-in for Huawei's HMS agent (a sign-in service, not rebuilt): it answers at once, with queued answers first.
package com.huawei.android.hms.agent

import android.app.Activity
import com.huawei.android.hms.agent.game.handler.LoginHandler
import com.huawei.hms.support.api.entity.game.GameUserData

object HMSAgent {

    val connectResults = ArrayDeque<Int>()

    fun connect(activity: Activity, callback: (Int) -> Unit) = callback(connectResults.removeFirstOrNull() ?: 0)

    fun checkUpdate(activity: Activity, callback: (Int) -> Unit) = callback(0)

    object Game {
        val logins = ArrayDeque<Pair<Int, GameUserData?>>()
        var handler: LoginHandler? = null
        var floatWindowShown = false

        fun login(handler: LoginHandler, forceLogin: Int) {
            this.handler = handler
            val (retCode, user) = logins.removeFirstOrNull() ?: (0 to player(1, "sig+/=="))
            handler.onResult(retCode, user)
        }

        fun player(isAuth: Int, gameAuthSign: String, ts: String = System.currentTimeMillis().toString()) =
            GameUserData("Player", "890086000102", isAuth, 1, ts, gameAuthSign)

        // This only sets a flag, whereas the HMS agent shows its floating game toolbar over the
        // activity.
        fun showFloatWindow(activity: Activity) { floatWindowShown = true }

        fun hideFloatWindow(activity: Activity) { floatWindowShown = false }
    }
}
