/*
 * Button tap listener for a bottom bar whose action simply closes that bar.
 */
package com.veltedex.yiqudao.view.main.mine.album

import com.andrognito.flashbar.Flashbar as BottomBar

class DismissCallback : BottomBar.OnActionTapListener {
    override fun onActionTapped(bar: BottomBar) {
        bar.dismiss()
    }
}
