package com.veltedex.yiqudao.view.main.mine.album

import unnamed.BottomBar

/**
 * Bar action that just closes the bar it is attached to.
 */
class DismissCallback : BottomBar.BarActionListener {
    override fun onBarAction(bar: BottomBar) {
        bar.dismiss()
    }
}
