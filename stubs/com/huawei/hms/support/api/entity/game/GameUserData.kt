// Stand-in for HMS's signed-in player (a sign-in service, not rebuilt).
package com.huawei.hms.support.api.entity.game

class GameUserData(
    val displayName: String,
    val playerId: String,
    val isAuth: Int?,
    val playerLevel: Int?,
    val ts: String,
    val gameAuthSign: String
)
