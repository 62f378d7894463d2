/*
 * Feeds a ViewPager2 from a fixed list of ready fragment instances: createFragment returns the
 * instance at that index, and the item count is the list size.
 */
package com.veltedex.yiqudao.base.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

class ViewPagerAdapter(manager: FragmentManager, lifecycle: Lifecycle, val fragments: List<Fragment>)
    : FragmentStateAdapter(manager, lifecycle) {

    override fun createFragment(position: Int): Fragment {
        return fragments[position]
    }

    override fun getItemCount(): Int {
        return fragments.size
    }
}
