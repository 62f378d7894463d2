/*
 * Calls BalanceHelper.openRecharge on click, but only when the current user's sex field is "1".
 */
package com.veltedex.yiqudao.gift.widget

import android.view.View

import unnamed.BalanceHelper
import unnamed.UserManager

object RechargeClickListener : View.OnClickListener {
    override fun onClick(view: View?) {
        if (UserManager.instance.getUserInfo()?.sex == "1") {
            BalanceHelper.openRecharge()
        }
    }
}
