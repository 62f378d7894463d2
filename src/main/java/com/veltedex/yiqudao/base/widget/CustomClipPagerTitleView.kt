/*
 * Pager title that grows its text from 16sp to 19sp by default when selected and shrinks it back
 * when deselected.
 */
package com.veltedex.yiqudao.base.widget

import android.content.Context

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ClipPagerTitleView

import unnamed.DensityUtils

class CustomClipPagerTitleView(
    context: Context,
    private val unselectedTextSize: Float = 16f,
    private val selectedTextSize: Float = 19f
) :
    ClipPagerTitleView(context) {

    override fun onDeselected(index: Int, totalCount: Int) {
        // textSize here takes pixels, hence the sp2px conversion on every change.
        textSize = DensityUtils.sp2px(unselectedTextSize).toFloat()
    }

    override fun onSelected(index: Int, totalCount: Int) {
        textSize = DensityUtils.sp2px(selectedTextSize).toFloat()
    }
}
