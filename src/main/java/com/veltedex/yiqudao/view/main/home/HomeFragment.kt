/*
 * Builds the home screen: three child fragments in a ViewPager, with a MagicIndicator tab strip
 * that opens on the second tab. initView runs initFragments, then initIndicator, then the sign-in
 * check. initData wires the search and check-in toolbar buttons. Tab clicks go through selectTab,
 * and swipes go through onPageSelected. Both move the indicator through navigatorHelper and keep
 * mCurrentFragment equal to the shown page. The check-in button and its sign-in check apply only
 * when the stored user's sex is "1" and the "switch" flag is on.
 */
package com.veltedex.yiqudao.view.main.home

import android.content.Context
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.veltedex.yiqudao.R
import com.veltedex.yiqudao.base.adapter.HomeViewPagerAdapter
import com.veltedex.yiqudao.base.fragment.BaseFragment
import com.veltedex.yiqudao.base.widget.CustomClipPagerTitleView
import com.veltedex.yiqudao.view.main.home.fragment.AttentionFragment
import com.veltedex.yiqudao.view.main.home.fragment.JuniorFragment
import com.veltedex.yiqudao.view.main.home.fragment.RecommendFragment
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import unnamed.DensityUtils
import unnamed.FeatureSwitchHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.FragmentContainerHelper as IndicatorBinder
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter as NavigatorAdapter
import unnamed.Router
import unnamed.ScreenUtils
import unnamed.SignInDialogController
import unnamed.UserManager
import unnamed.ColorResolver

class HomeFragment: BaseFragment() {

    override fun initData() {
        super.initData()
        rootView.findViewById<AppCompatImageButton>(R.id.home_toolbar_search).setOnClickListener(SearchClickListener.instance)
        // Taps do nothing unless the "switch" flag is on.
        rootView.findViewById<AppCompatImageButton>(R.id.home_toolbar_check_in).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if(FeatureSwitchHelper.getInstance().getBoolean("switch")){
                    SignInDialogController.instance.showSignDialog(requireActivity() as AppCompatActivity)
                }
            }
        })
    }

    /**
     * List index is the page and tab index: 0 attention, 1 recommend, 2 junior. The titles in
     * initIndicator follow the same order.
     */
    private var fragments = mutableListOf<Fragment>()

    private lateinit var attentionFragment: AttentionFragment
    private lateinit var recommendFragment: RecommendFragment
    private lateinit var juniorFragment: JuniorFragment
    /**
     * Starts at fragments[0] while defaultTab is 1. This lets the first selectTab(defaultTab) see
     * a change and move the indicator to tab 1; starting at fragments[1] would skip that update.
     */
    private lateinit var mCurrentFragment: Fragment

    private val defaultTab = 1

    private fun initFragments() {
        attentionFragment = AttentionFragment.getInstance()
        recommendFragment = RecommendFragment.getInstance()
        juniorFragment = JuniorFragment.instance
        fragments.add(attentionFragment)
        fragments.add(recommendFragment)
        fragments.add(juniorFragment)
        mCurrentFragment = fragments[0]
        rootView.findViewById<ViewPager>(R.id.view_pager_home).let {
            // With three pages, a limit of 2 keeps every child fragment alive while another is
            // shown.
            it.offscreenPageLimit = 2
            it.currentItem = 1
            it.adapter = HomeViewPagerAdapter(childFragmentManager, fragments)
        }
        rootView.findViewById<ViewPager>(R.id.view_pager_home).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Swipes move the indicator and track the shown page, so a later selectTab compares
            // against the page on screen.
            override fun onPageSelected(position: Int) {
                navigatorHelper.handlePageSelected(position, true)
                mCurrentFragment = fragments[position]
            }
        })
    }

    /**
     * Drives the tab strip by explicit handlePageSelected calls rather than by binding it to the
     * ViewPager. It is attached to the indicator in initIndicator.
     */
    private val navigatorHelper = IndicatorBinder()

    private fun initIndicator() {
        val titles = listOf("关注", "推荐", "活跃")
        val commonNavigator = CommonNavigator(context)
        commonNavigator.isSkimOver = true
        val adapter = object : NavigatorAdapter() {
            override fun getCount(): Int {
                return titles.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = CustomClipPagerTitleView(requireContext())
                simplePagerTitleView.text = titles[index]
                simplePagerTitleView.textSize = DensityUtils.sp2px(19f).toFloat()
                simplePagerTitleView.setTextColor(ColorResolver.getColor(R.color.colorText666))
                simplePagerTitleView.clipColor = ColorResolver.getColor(R.color.colorTextStyle2)
                // Tab clicks go through selectTab, so pressing the tab already shown does nothing.
                simplePagerTitleView.setOnClickListener { selectTab(index) }
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator? {
                val indicator = LinePagerIndicator(context)
                // MODE_EXACTLY draws the line at the fixed 23dp lineWidth instead of the title's
                // width.
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.lineHeight = DensityUtils.dp2px(4f).toFloat()
                indicator.lineWidth = DensityUtils.dp2px(23f).toFloat()
                indicator.roundRadius = DensityUtils.dp2px(2f).toFloat()
                // The line's leading edge accelerates and its trailing edge decelerates, so the
                // line stretches and shrinks as it slides between tabs.
                indicator.startInterpolator = AccelerateInterpolator()
                indicator.endInterpolator = DecelerateInterpolator(2.0f)
                indicator.setColors(ColorResolver.getColor(R.color.colorTextStyle2))
                return indicator
            }
        }
        commonNavigator.adapter = adapter
        rootView.findViewById<MagicIndicator>(R.id.magic_indicator_home).navigator = commonNavigator
        navigatorHelper.attachMagicIndicator(rootView.findViewById<MagicIndicator>(R.id.magic_indicator_home))
        // Must run after initFragments, which fills fragments and sets mCurrentFragment read by
        // selectTab.
        selectTab(defaultTab)
    }

    /**
     * position must be 0..2, or fragments[position] throws. When the page really changes, setting
     * currentItem also fires onPageSelected, which repeats the indicator and mCurrentFragment
     * updates with the same values.
     */
    fun selectTab(position: Int) {
        if (this.mCurrentFragment != this.fragments[position]) {
            navigatorHelper.handlePageSelected(position, true)
            rootView.findViewById<ViewPager>(R.id.view_pager_home).let {
                it.currentItem = position
            }
            this.mCurrentFragment = fragments[position]
        }
    }

    override fun getLayoutId() = R.layout.fragment_home

    override fun initView() {
        super.initView()
        initFragments()
        initIndicator()
        val userManager = UserManager.instance
        val userInfo = userManager.getUserInfo()
        // A missing user makes the safe call yield null, which fails the comparison, so the button
        // stays hidden and no sign-in check runs.
        if (userInfo?.sex == "1" && FeatureSwitchHelper.getInstance().getBoolean("switch")) {
            rootView.findViewById<AppCompatImageButton>(R.id.home_toolbar_check_in).visibility = View.VISIBLE
            SignInDialogController.instance.checkSignIn(requireActivity() as AppCompatActivity)
        }
    }

    override fun onResume() {
        super.onResume()
        val bar = rootView.findViewById<ConstraintLayout>(R.id.bar_home)
        // The bar's top padding is set to the status bar height on each resume. setPadding
        // replaces the old values, so repeated resumes do not add up.
        bar.setPadding(0, ScreenUtils.getStatusBarHeight(), 0, 0)
    }

    /**
     * The private constructor means the companion's instance is the only one, and it is shared by
     * every HomeFragment. lazyOf wraps an already built value, so the listener is created when the
     * companion initialises, not on first use.
     */
    class SearchClickListener private constructor() : View.OnClickListener {
        override fun onClick(v: View?) {
            Router.getInstance().build("/home/main/friend/search_user").navigation()
        }

        companion object {
            val instance by lazyOf(SearchClickListener())
        }
    }
}
