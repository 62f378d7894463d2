/*
 * Shows three pages (SayingFragment, VoiceFragment, PictureFragment) in a ViewPager under a
 * MagicIndicator tab strip, and keeps the two in step. The pager is filled first, because
 * indicator setup ends with selectPage, which reads both fragments and currentFragment. A swipe
 * reaches the strip through the pager's page listener. A tab tap moves the pager through
 * selectPage. Both paths update currentFragment, which selectPage uses to skip a tap on the page
 * already shown.
 */
package com.veltedex.yiqudao.view.main.mine.hi

import android.content.Context
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.alibaba.android.arouter.facade.annotation.Route
import com.veltedex.yiqudao.R
import com.veltedex.yiqudao.base.activity.BaseActivity
import com.veltedex.yiqudao.base.adapter.ChatViewPagerAdapter
import com.veltedex.yiqudao.base.widget.CustomClipPagerTitleView
import com.veltedex.yiqudao.view.main.mine.hi.fragment.PictureFragment
import com.veltedex.yiqudao.view.main.mine.hi.fragment.SayingFragment
import com.veltedex.yiqudao.view.main.mine.hi.fragment.VoiceFragment

import kotlinx.android.synthetic.main.activity_hi.*

import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

import unnamed.ColorResolver
import unnamed.DensityUtils
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.FragmentContainerHelper as IndicatorBinder
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter as NavigatorAdapter
import unnamed.ToastUtil

@Route(path = "/view/main/mine/hi/path") class HiActivity : BaseActivity() {

  /**
   * The list order is the page order; the titles in initIndicator and the tab indexes rely on it,
   * so both lists must keep the same length and order.
   */
  var fragments = mutableListOf<Fragment>()

  /**
   * Read only once, by the selectPage call that ends initIndicator.
   */
  var currentIndex = 0

  /**
   * Set to the first page in initViewPager before anything reads it; selectPage compares against
   * it to avoid re-selecting the shown page.
   */
  lateinit var currentFragment: Fragment

  /**
   * Passes page selections on to the indicator attached in initIndicator, with the animation flag
   * set so the line and titles move smoothly.
   */
  val indicatorHelper = IndicatorBinder()

  override fun getLayoutId() = R.layout.activity_hi

  override fun initData() {
    toolbar_hi.setNavigationOnClickListener(object : View.OnClickListener {

      override fun onClick(v: View?) {
        finish()
      }
    })
  }

  override fun initView() {
    // Must run first: initIndicator ends with selectPage, which would otherwise read an
    // uninitialized currentFragment and an empty fragments list.
    initViewPager()
    initIndicator()
  }

  fun initViewPager() {
    fragments.add(SayingFragment())
    fragments.add(VoiceFragment())
    fragments.add(PictureFragment())
    currentFragment = fragments[0]
    view_pager.apply {
      // With three pages, a limit of 2 keeps every fragment alive from any position; for example,
      // from page 0 the pager keeps pages 1 and 2.
      offscreenPageLimit = 2
      currentItem = 0
      adapter = ChatViewPagerAdapter(supportFragmentManager, fragments)
    }
    view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
      override fun onPageScrollStateChanged(state: Int) {
      }

      override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
      ) {
      }

      override fun onPageSelected(position: Int) {
        // Swipes reach the tab strip and the tracked fragment only through this call; tab taps
        // go through selectPage.
        indicatorHelper.handlePageSelected(position, true)
        currentFragment = fragments[position]
      }
    })
  }

  fun initIndicator() {
    val titles = listOf("语录", "语音", "图片")
    val commonNavigator = CommonNavigator(this@HiActivity)
    commonNavigator.setSkimOver(true)
    commonNavigator.adapter = object : NavigatorAdapter() {
      override fun getCount(): Int {
        return titles.size
      }

      override fun getIndicator(context: Context): IPagerIndicator {
        val indicator = LinePagerIndicator(context)
        // MODE_EXACTLY draws the line at the fixed lineWidth of 23dp rather than matching each
        // title's width.
        indicator.mode = LinePagerIndicator.MODE_EXACTLY
        indicator.lineHeight = DensityUtils.dp2px(4f).toFloat()
        indicator.lineWidth = DensityUtils.dp2px(23f).toFloat()
        indicator.roundRadius = DensityUtils.dp2px(2f).toFloat()
        indicator.startInterpolator = AccelerateInterpolator()
        indicator.endInterpolator = DecelerateInterpolator(2.0f)
        // A single color is given, so every tab's line uses it.
        indicator.setColors(ColorResolver.getColor(R.color.red_FF8257))
        return indicator
      }

      override fun getTitleView(context: Context, index: Int): IPagerTitleView {
        val clipPagerTitleView = CustomClipPagerTitleView(context)
        clipPagerTitleView.text = titles[index]
        clipPagerTitleView.textSize = DensityUtils.sp2px(16f).toFloat()
        clipPagerTitleView.textColor = ColorResolver.getColor(
            R.color.main_title_color
        )
        clipPagerTitleView.clipColor = ColorResolver.getColor(R.color.red_FF8257)
        clipPagerTitleView.setOnClickListener(object : View.OnClickListener {

          override fun onClick(v: View?) {
            // Each title captures its own index, so a tap selects the page at the same position in
            // fragments.
            selectPage(index)
          }
        })
        return clipPagerTitleView
      }
    }
    indicator_hi.navigator = commonNavigator
    indicatorHelper.attachMagicIndicator(indicator_hi)
    // With currentIndex 0 this changes nothing: currentFragment is already fragments[0], so the
    // guard in selectPage is false.
    selectPage(currentIndex)
  }

  fun selectPage(index: Int) {
    // The guard makes a tap on the shown page's tab do nothing; index must lie within fragments,
    // that is 0 to 2.
    if (currentFragment != fragments[index]) {
      indicatorHelper.handlePageSelected(index, true)
      // Changing currentItem also fires onPageSelected, which repeats the indicator update and the
      // currentFragment assignment for the same index.
      view_pager.currentItem = index
      currentFragment = fragments[index]
    }
  }
}
