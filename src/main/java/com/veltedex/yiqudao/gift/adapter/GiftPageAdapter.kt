/*
 * Pager adapter over a fixed list of prebuilt views: each page is the view at its position, added
 * to and removed from the container on demand.
 */
package com.veltedex.yiqudao.gift.adapter

import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter

class GiftPageAdapter(private val views: List<View>) : PagerAdapter() {
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(views[position])
    }

    override fun getCount(): Int {
        return views.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        container.addView(views[position])
        return views[position]
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // The page key is the view itself, because instantiateItem returns it.
        return view == obj
    }
}
