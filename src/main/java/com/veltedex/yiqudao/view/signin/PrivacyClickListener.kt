/*
 * Click listener that opens the privacy policy through BalanceHelper; it ignores the clicked view.
 */
package com.veltedex.yiqudao.view.signin

import android.view.View
import unnamed.BalanceHelper

/**
 * 打开隐私政策
 */
internal object PrivacyClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        BalanceHelper.openPrivacy()
    }
}
