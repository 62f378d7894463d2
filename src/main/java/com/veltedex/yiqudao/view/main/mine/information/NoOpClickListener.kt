/*
 * Click listener that does nothing when its view is tapped.
 */
package com.veltedex.yiqudao.view.main.mine.information

import android.view.View

object NoOpClickListener : android.view.View.OnClickListener {
    override fun onClick(v: View?) {
    }
}
