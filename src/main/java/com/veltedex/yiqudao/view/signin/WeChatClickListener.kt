/*
 * Click listener for WeChat login that only logs an error when the helper reports itself
 * unavailable; otherwise it does nothing.
 */
package com.veltedex.yiqudao.view.signin

import android.util.Log
import android.view.View
import unnamed.WeChatLoginHelper

/**
 * 微信登录
 */
internal object WeChatClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        if (!WeChatLoginHelper.getInstance().isAvailable) {
            Log.e("TAG", "失败")
        }
    }
}
