/*
 * Shows two RecommendVideoFragment pages in a ViewPager under a two-title MagicIndicator bar, and
 * keeps the bar, the pager and mCurrentFragment in step. initView must build the pager first,
 * because setupMagicIndicator ends by calling selectTab, and selectTab reads the lateinit
 * mCurrentFragment and the fragments list. Tapping a title goes through selectTab, which moves the
 * indicator and sets the pager's page. Swiping goes through the pager's onPageSelected, which
 * moves the same indicatorHelper. A title index and a fragment index are the same number, so
 * titles and fragments must stay the same length.
 */
package com.veltedex.yiqudao.view.main.chat

import android.content.Context
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.veltedex.yiqudao.R
import com.veltedex.yiqudao.base.adapter.ChatViewPagerAdapter
import com.veltedex.yiqudao.base.fragment.BaseFragment
import com.veltedex.yiqudao.base.widget.CustomClipPagerTitleView
import com.veltedex.yiqudao.view.main.chat.fragment.RecommendVideoFragment
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import unnamed.ColorResolver
import unnamed.DensityUtils
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.FragmentContainerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import unnamed.ScreenUtils

class ChatFragment : BaseFragment() {

    /**
     * Holds the page currently shown. It is assigned in setupViewPager and updated by both
     * selection paths, so reading it before setupViewPager has run throws.
     */
    private lateinit var mCurrentFragment: Fragment

    override fun getLayoutId() = R.layout.fragment_chat

    /**
     * Drives the indicator's selection animation for both taps and swipes, once
     * attachMagicIndicator has linked it to the bar.
     */
    private val indicatorHelper = FragmentContainerHelper()
    private var fragments: MutableList<Fragment> = mutableListOf()
    /**
     * Gives the tab selected when the bar is built; this class only reads it, so selection starts
     * on the first page.
     */
    private var currentIndex = 0
    private fun setupViewPager() {
        // The order here is the page order: index 0 pairs with the first title and index 1 with
        // the second.
        fragments.add(RecommendVideoFragment(1))
        fragments.add(RecommendVideoFragment(2))
        mCurrentFragment = fragments[0]
        rootView.findViewById<ViewPager>(R.id.view_pager_chat).run {
            // With only two pages, a limit of 1 keeps the page next to the visible one in the
            // pager, and that page is the other one.
            offscreenPageLimit = 1
            currentItem = 0
            adapter = ChatViewPagerAdapter(childFragmentManager, fragments)
            addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {

                }

                override fun onPageSelected(position: Int) {
                    // Keeps the indicator and mCurrentFragment in step when the page changes by
                    // swiping rather than by tapping a title.
                    indicatorHelper.handlePageSelected(position, true)
                    mCurrentFragment = fragments[position]
                }

                override fun onPageScrollStateChanged(state: Int) {

                }
            })
        }
    }

    private fun setupMagicIndicator() {
        // These titles share indexes with fragments: getCount returns their count and a tap passes
        // its index to selectTab.
        val titles = listOf("推荐", "活跃")
        val commonNavigator = CommonNavigator(context)
        with(commonNavigator) {
            isSkimOver = true
            adapter = object : CommonNavigatorAdapter() {

                override fun getCount(): Int = titles.size

                override fun getIndicator(context: Context): IPagerIndicator {
                    return LinePagerIndicator(context).apply {
                        // MODE_EXACTLY draws the line at the fixed 23dp width instead of the
                        // title's width; every size is converted from dp to pixels.
                        mode = LinePagerIndicator.MODE_EXACTLY
                        lineHeight = DensityUtils.dp2px(4f).toFloat()
                        lineWidth = DensityUtils.dp2px(23f).toFloat()
                        roundRadius = DensityUtils.dp2px(2f).toFloat()
                        startInterpolator = AccelerateInterpolator()
                        endInterpolator = DecelerateInterpolator(2.0f)
                        setColors(ColorResolver.getColor(R.color.colorWhite))
                    }
                }

                override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                    return CustomClipPagerTitleView(requireContext()).apply {
                        text = titles[index]
                        textSize = DensityUtils.sp2px(19f).toFloat()
                        setTextColor(ColorResolver.getColor(R.color.colorBlack))
                        clipColor = ColorResolver.getColor(R.color.colorWhite)
                        setOnClickListener {
                            selectTab(index)
                        }
                    }
                }
            }
        }
        rootView.findViewById<MagicIndicator>(R.id.magic_indicator_chat).run {
            navigator = commonNavigator
        }
        indicatorHelper.attachMagicIndicator(rootView.findViewById(R.id.magic_indicator_chat))
        // At start mCurrentFragment is already fragments[0], so selectTab(0) fails its check and
        // changes nothing.
        selectTab(currentIndex)
    }

    private fun selectTab(position: Int) {
        // Tapping the title of the page already shown does nothing. When a different page is
        // chosen, setting currentItem also fires onPageSelected, which repeats the helper call and
        // the assignment with the same index.
        if (mCurrentFragment != fragments[position]) {
            indicatorHelper.handlePageSelected(position, true)
            rootView.findViewById<ViewPager>(R.id.view_pager_chat).currentItem = position
            mCurrentFragment = fragments[position]
        }
    }

    override fun initView() {
        super.initView()
        setupViewPager()
        setupMagicIndicator()
    }

    override fun onResume() {
        super.onResume()
        // Top padding equal to the status bar height keeps the bar's content below the status bar;
        // it is applied again on each resume.
        rootView.findViewById<ConstraintLayout>(R.id.bar_chat)
            .setPadding(0, ScreenUtils.getStatusBarHeight(), 0, 0)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
