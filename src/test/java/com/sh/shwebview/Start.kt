/*
 * Runs the app once under Robolectric against the local GameServer. It waits up to ten seconds for
 * the game page, the stored pattern and the posted device info, then prints them. The waitFor
 * result is ignored, so after a timeout it prints whatever state exists.
 */
package com.sh.shwebview

import com.huawei.android.hms.agent.HMSAgent.Game
import gameserver.GameServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

// The start: launches WebActivity as the launcher would and prints what it shows.
@RunWith(RobolectricTestRunner::class)
class Start {

    @Test
    fun start() {
        val wv = launch().get().getWv()
        waitFor { wv.loaded != null && pattern() != "" && GameServer.deviceInfo != "" }
        println("Game page: ${wv.loaded}\nheaders: ${shadowOf(wv).lastAdditionalHttpHeaders}\npattern: ${pattern()}")
        println("Device info taken: ${GameServer.deviceInfo}\nFloat window shown: ${Game.floatWindowShown}")
    }
}
