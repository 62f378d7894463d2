/*
 * Shows four MyFriendFragment pages (types 0 to 3) in a ViewPager, with a MagicIndicator tab strip
 * and a header title kept in step with it. Tab clicks go through selectTab and swipes go through
 * onPageSelected. Both paths move indicatorBinder, set title_name and update mCurrentFragment.
 * initView must call initFragments before initTabs, because initTabs ends with selectTab, which
 * reads mFragments and mCurrentFragment. The routed pageIndex picks the starting page.
 */
package com.veltedex.yiqudao.view.main.mine.friend

import android.content.Context
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.veltedex.yiqudao.R
import com.veltedex.yiqudao.base.activity.BaseActivity
import com.veltedex.yiqudao.base.adapter.ChatViewPagerAdapter
import com.veltedex.yiqudao.base.widget.CustomClipPagerTitleView
import com.veltedex.yiqudao.entity.OtherUserEntity
import kotlinx.android.synthetic.main.activity_my_friend.*
import net.lucode.hackware.magicindicator.FragmentContainerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import unnamed.ColorResolver
import unnamed.DensityUtils

@Route(path = "/home/main/my_friend")
class FriendActivity: BaseActivity(){

    @Autowired(name="page_index")
    @JvmField
    var pageIndex=0

    @Autowired(name = "user_info")
    @JvmField
    var userInfo: OtherUserEntity.Data? = null


    private lateinit var mTabs: MutableList<String>
    private lateinit var mFragments: MutableList<Fragment>
    /**
     * This tracks the page shown and is used only by the early return in selectTab.
     */
    private lateinit var mCurrentFragment:Fragment

    /**
     * The indicator is not bound to the ViewPager itself, so it moves only when handlePageSelected
     * is called on this helper.
     */
    private val indicatorBinder: FragmentContainerHelper = FragmentContainerHelper()

    override fun getLayoutId() = R.layout.activity_my_friend

    override fun initData() {
        toolbar.setNavigationOnClickListener {
            finish()
        }
    }

    override fun initView() {
        setSupportActionBar(toolbar)
        supportActionBar?.let {
            it.setDisplayShowTitleEnabled(false)
        }
        initFragments()
        initTabs()
    }

    /*
    创建四个碎片
     */
    private fun initFragments(){
        mFragments=ArrayList()
        mFragments.add(MyFriendFragment(0))
        mFragments.add(MyFriendFragment(1))//关注
        mFragments.add(MyFriendFragment(2))//粉丝
        mFragments.add(MyFriendFragment(3))//访客

        mCurrentFragment=mFragments[0]//当前碎片初始化为第一个碎片即好友

        //初始化viewPager
        val viewPager= view_pager_friend
        // With four pages, a limit of 3 keeps every other page alive, so switching never rebuilds
        // a fragment.
        viewPager.offscreenPageLimit=3
        viewPager.adapter= ChatViewPagerAdapter(supportFragmentManager,mFragments)
        //给view pager 添加事件监听器
        view_pager_friend.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Swiping goes through here, so the indicator, the header title and the tracked
            // fragment follow the swipe. setCurrentItem from selectTab also lands here.
            override fun onPageSelected(position: Int) {
                indicatorBinder.handlePageSelected(position,true)
                // This reads mTabs, which initTabs fills right after this listener is added.
                title_name.text=mTabs[position]
                mCurrentFragment=mFragments[position]
            }
        })


    }
    /*
    初始化导航栏
     */
    private fun initTabs(){
        mTabs= mutableListOf()
        mTabs.add(getString(R.string.good_friend))
        mTabs.add(getString(R.string.follow))
        mTabs.add(getString(R.string.fan))
        mTabs.add(getString(R.string.visitor))

        val commonNavigator = CommonNavigator(this)
        commonNavigator.isSkimOver = true
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return mTabs.size
            }

            override fun getIndicator(context: Context?): IPagerIndicator {
                return LinePagerIndicator(context).apply {
                    // MODE_EXACTLY draws the line at the fixed 23dp lineWidth instead of the
                    // title's width.
                    mode = LinePagerIndicator.MODE_EXACTLY
                    lineHeight = DensityUtils.dp2px(4f).toFloat()
                    lineWidth = DensityUtils.dp2px(23f).toFloat()
                    roundRadius = DensityUtils.dp2px(2f).toFloat()
                    startInterpolator = AccelerateInterpolator()
                    endInterpolator = DecelerateInterpolator(2f)
                    setColors(ColorResolver.getColor(R.color.indicator_accent))
                }
            }

            override fun getTitleView(context: Context?, index: Int): IPagerTitleView {
                return CustomClipPagerTitleView(this@FriendActivity).apply {
                    text = mTabs[index]
                    textSize = DensityUtils.sp2px(16f).toFloat()
                    textColor = ColorResolver.getColor(R.color.tab_title_unselected)
                    clipColor = ColorResolver.getColor(R.color.indicator_accent)
                    setOnClickListener {
                        // The title is set here because selectTab returns early on the current
                        // tab, so the click still updates the header.
                        title_name.text=mTabs[index]
                        selectTab(index)
                    }
                }
            }
        }
        magic_indicator_friend.navigator = commonNavigator
        // The helper is attached after the navigator is set, so handlePageSelected calls reach the
        // built title views.
        indicatorBinder.attachMagicIndicator(magic_indicator_friend)
        /*
        用来传递进入时的段索引，然后进行选择
         */
        selectTab(pageIndex)
        // This sets the title for pageIndex 0 as well, since selectTab returns early in that case.
        title_name.text=mTabs[pageIndex]
    }
    /*
    切换index对应的碎片
     */
    private fun selectTab(index:Int){
        // The check compares against the tracked fragment, so re-selecting the shown tab does
        // nothing. An out-of-range index throws here.
        if (mCurrentFragment==mFragments[index]) return//当前选择的碎片是就是所需要的，直接返回
        indicatorBinder.handlePageSelected(index,true)
        // Passing false jumps without animation. onPageSelected still fires and repeats the
        // indicator, title and fragment updates.
        view_pager_friend.setCurrentItem(index,false)//跳转到指定碎片

        //更新当前碎片对象
        mCurrentFragment=mFragments[index]




    }
}
