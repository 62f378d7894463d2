/*
 * Shows the invite list as three pages (all, male and female), each an InviteListFragment given
 * its tab index, inside a pager whose swiping is turned off. A tab strip built on a
 * CommonNavigator supplies one title per entry of mTabs and a line indicator. Tapping a title
 * calls selectPage, which moves the indicator through indicatorBinder, moves the pager, and
 * records the shown fragment in mCurrentFragment. initFragments must run before initTabs, because
 * the title clicks and the first selectPage read mFragments and mCurrentFragment.
 */
package com.veltedex.yiqudao.view.main.mine.invite

import android.content.Context
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.facade.annotation.Route
import com.veltedex.yiqudao.R
import com.veltedex.yiqudao.base.activity.BaseActivity
import com.veltedex.yiqudao.base.adapter.ViewPagerAdapter
import com.veltedex.yiqudao.base.widget.CustomClipPagerTitleView
import kotlinx.android.synthetic.main.activity_invite_list.*
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import unnamed.ColorResolver
import unnamed.DensityUtils
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.FragmentContainerHelper as IndicatorBinder
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter as NavigatorAdapter

@Route(path = "/home/main/invite_list")
class InviteListActivity : BaseActivity() {
    /**
     * The page last selected through selectPage. It starts as the first fragment, so selecting tab
     * 0 again changes nothing.
     */
    private lateinit var mCurrentFragment: Fragment
    private lateinit var mFragments: MutableList<Fragment>
    private lateinit var mTabs: MutableList<String>
    /**
     * Drives the tab strip's selection and indicator animation. It is not linked to the pager
     * here, so selectPage has to update both.
     */
    private val indicatorBinder = IndicatorBinder()

    override fun getLayoutId() = R.layout.activity_invite_list

    override fun initData() {
        toolbar.setNavigationOnClickListener { finish() }
    }

    override fun initView() {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        initFragments()
        initTabs()
    }

    private fun initFragments() {
        mFragments = ArrayList()
        mFragments.add(InviteListFragment(0))
        mFragments.add(InviteListFragment(1))
        mFragments.add(InviteListFragment(2))
        mCurrentFragment = mFragments[0]
        // With swiping off, pages change only through selectPage, which keeps the indicator, the
        // pager and mCurrentFragment in step.
        view_pager_invite.isUserInputEnabled = false
        // A limit of 2 keeps pages up to two steps away alive. With three pages, that means all of
        // them stay created once loaded.
        view_pager_invite.offscreenPageLimit = 2
        view_pager_invite.adapter = ViewPagerAdapter(supportFragmentManager, lifecycle, mFragments)
    }

    private fun initTabs() {
        mTabs = ArrayList()
        mTabs.add(getString(R.string.all))
        mTabs.add(getString(R.string.male))
        mTabs.add(getString(R.string.female))
        val commonNavigator = CommonNavigator(this)
        commonNavigator.isSkimOver = true
        commonNavigator.adapter = object : NavigatorAdapter() {
            override fun getCount(): Int = mTabs.size

            override fun getIndicator(context: Context): IPagerIndicator {
                val simpleIndicator = LinePagerIndicator(context)
                // MODE_EXACTLY draws the line at the fixed lineWidth of 23dp instead of the
                // title's width. The line is 4dp tall with ends rounded by 2dp.
                simpleIndicator.mode = LinePagerIndicator.MODE_EXACTLY
                simpleIndicator.lineHeight = DensityUtils.dp2px(4f).toFloat()
                simpleIndicator.lineWidth = DensityUtils.dp2px(23f).toFloat()
                simpleIndicator.roundRadius = DensityUtils.dp2px(2f).toFloat()
                simpleIndicator.startInterpolator = AccelerateInterpolator()
                simpleIndicator.endInterpolator = DecelerateInterpolator(2.0f)
                simpleIndicator.setColors(ColorResolver.getColor(R.color.colorPrimary))
                return simpleIndicator
            }

            // The title is built with the activity rather than the given context. text_gray is its
            // base colour and colorPrimary its clip colour, and tapping it selects the page at the
            // same index.
            override fun getTitleView(context: Context, index: Int): IPagerTitleView = CustomClipPagerTitleView(this@InviteListActivity).apply {
                text = mTabs[index]
                textSize = DensityUtils.sp2px(16f).toFloat()
                textColor = ColorResolver.getColor(R.color.text_gray)
                clipColor = ColorResolver.getColor(R.color.colorPrimary)
                setOnClickListener { selectPage(index) }
            }
        }
        magic_indicator_invite.navigator = commonNavigator
        indicatorBinder.attachMagicIndicator(magic_indicator_invite)
        selectPage(0)
    }

    private fun selectPage(index: Int) {
        // Taps on the current tab are ignored, so neither the indicator nor the pager is called
        // again for the page already shown.
        if (mCurrentFragment != mFragments[index]) {
            indicatorBinder.handlePageSelected(index, true)
            view_pager_invite.currentItem = index
            mCurrentFragment = mFragments[index]
        }
    }
}
