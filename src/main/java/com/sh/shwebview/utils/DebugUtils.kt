/*
 * Two Context extensions show login text in an editable, full-width box added on top of an
 * Activity's content view; one formats four GameUserData fields into one line, the other shows a
 * given string.
 */
package com.sh.shwebview.utils

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import com.huawei.hms.support.api.entity.game.GameUserData

fun Context.setDebugLoginInfo(userData: GameUserData){
    //设置输入框的布局
    val edit = EditText(this)
    val linearParams = FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT
    )

    // Only an Activity has this content view; for any other Context the EditText is created but
    // never shown.
    if (this is Activity) {
        val viewGroup = findViewById<ViewGroup>(android.R.id.content)
        edit.layoutParams = linearParams //使设置好的布局参数应用到控件

        // Each call adds one more EditText, and none is removed here.
        viewGroup.addView(edit)

        edit.setText("ts:${userData.ts} playerId:${userData.playerId} " +
                "playerLevel:${userData.playerLevel} playerSSign:${userData.gameAuthSign}")
    }
}

fun Context.setDebugLoginInfo(info :String){
    //设置输入框的布局
    val edit = EditText(this)
    val linearParams = FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT
    )

    if (this is Activity) {
        val viewGroup = findViewById<ViewGroup>(android.R.id.content)
        edit.layoutParams = linearParams //使设置好的布局参数应用到控件

        viewGroup.addView(edit)

        edit.setText(info)
    }
}
