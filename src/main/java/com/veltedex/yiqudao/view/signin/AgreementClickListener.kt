/*
 * Click listener that opens the user agreement through BalanceHelper; it ignores the clicked view.
 */
package com.veltedex.yiqudao.view.signin

import android.view.View
import unnamed.BalanceHelper

/**
 * 打开用户协议
 */
internal object AgreementClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        BalanceHelper.openAgreement()
    }
}
