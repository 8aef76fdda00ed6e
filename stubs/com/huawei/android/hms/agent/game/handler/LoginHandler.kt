// Stand-in for HMS's login callback (a sign-in service, not rebuilt).
package com.huawei.android.hms.agent.game.handler

import com.huawei.hms.support.api.entity.game.GameUserData

interface LoginHandler {
    fun onResult(retCode: Int, gameUserData: GameUserData?)
    fun onChange()
}
