/*
 * Full-screen popup for choosing and sending a gift from the user's gift list. The list is split
 * into pages of ten, each a GridView shown in a ViewPager, with one indicator child per page whose
 * background marks the current page. A tap on a grid cell turns the page-local position and
 * currentPage into a list-wide selectedIndex. The send button passes that gift and the count from
 * GiftValueLayout to the callback, then dismisses the popup. Construction also requests statistics
 * and writes the result into the recharge text.
 */
package com.veltedex.yiqudao.gift.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.GridView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import com.veltedex.yiqudao.R
import com.veltedex.yiqudao.entity.BasicEntity
import com.veltedex.yiqudao.entity.StatisticsInfoEntity
import com.veltedex.yiqudao.gift.adapter.GiftPageAdapter

import unnamed.ApiUrls
import unnamed.FeatureSwitchHelper
import unnamed.GiftGridAdapter
import unnamed.ToastUtil
import unnamed.UserManager
import io.reactivex.rxjava3.functions.Consumer
import unnamed.HttpRequest

class GiftPopup(private val ctx: Context, giveAwayCallBack: GiveAwayCallback) : PopupWindow(ctx) {
    /**
     * Index into the whole gift list, not into a page; it starts at 0, so the first gift is sent
     * if no cell is tapped.
     */
    var selectedIndex = 0
    /**
     * Mirrors the pager's page and changes only in onPageSelected; it starts at 0 to match the
     * first indicator highlight.
     */
    var currentPage = 0
    private val giftsPerPage = 10
    val gridAdapters = ArrayList<GiftGridAdapter>()


    interface GiveAwayCallback {
        fun onGiveAway(gift: BasicEntity.Data.GiftInfo?, giftValue: Int)
    }

    init {
        contentView = LayoutInflater.from(ctx).inflate(R.layout.gift_window, null)
        val gifts = UserManager.instance.giftInfo
        // Rounds up so a partial last page still gets a page, e.g. 23 gifts / 10 = 2.3 gives 3
        // pages; 0 gifts gives 0 pages and no indicators.
        val count = Math.ceil(gifts.size * 1.0 / giftsPerPage).toInt()

        // createPages looks up the pager inside contentView, so contentView must already be
        // inflated.
        val pages = createPages(count, gifts)
        contentView.findViewById<ViewPager>(R.id.gift_viewpager).adapter = GiftPageAdapter(pages)
        for (i in 0 until count) {
            contentView.findViewById<LinearLayoutCompat>(R.id.gift_layout)
                    .addView(LayoutInflater.from(ctx).inflate(R.layout.gift_layout, null))
        }
        // Highlights the first indicator only when there is at least one page, since getChildAt(0)
        // has no child on an empty list.
        if (contentView.findViewById<ViewGroup>(R.id.gift_layout).childCount > 0) {
            contentView.findViewById<LinearLayoutCompat>(R.id.gift_layout)
                    .getChildAt(0).findViewById<View>(R.id.gift_layout_bg).setBackgroundResource(R.drawable.shape_gift_layout_selected)
        }

        contentView.findViewById<AppCompatTextView>(R.id.gift_give_recharge).setOnClickListener(RechargeClickListener)
        contentView.findViewById<ViewPager>(R.id.gift_viewpager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Moves the page indicator highlight to the selected page
            override fun onPageSelected(index: Int) {
                for (adapter in gridAdapters) {
                    adapter.selectedPosition = selectedIndex
                }
                // The old page is unhighlighted through currentPage before it is overwritten
                // below, so this must run first.
                contentView.findViewById<LinearLayoutCompat>(R.id.gift_layout)
                        .getChildAt(currentPage).findViewById<View>(R.id.gift_layout_bg).setBackgroundResource(R.drawable.shape_gift_layout_unselected)
                contentView.findViewById<LinearLayoutCompat>(R.id.gift_layout)
                        .getChildAt(index).findViewById<View>(R.id.gift_layout_bg).setBackgroundResource(R.drawable.shape_gift_layout_selected)
                currentPage = index
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

        })


        // 赠送
        contentView.findViewById<AppCompatTextView>(R.id.gift_give_away).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Only an empty gift list is rejected.
                if (gifts.isNullOrEmpty()) {
                    ToastUtil.show(ctx, "未选择要赠送的礼物！")
                    return
                }
                // The callback runs before dismiss, while the count field still holds its value.
                giveAwayCallBack.onGiveAway(
                        gifts[selectedIndex],
                        contentView.findViewById<GiftValueLayout>(R.id.gift_give_value).giftValue
                )
                dismiss()
            }
        })

        // 关闭按键
        contentView.findViewById<AppCompatImageView>(R.id.gift_window_close).setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                dismiss()
            }
        })
        // Tapping the backdrop closes the popup the same way as the close button.
        contentView.findViewById<RelativeLayout>(R.id.gift_window_bg).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
            }
        })

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
        height = ViewGroup.LayoutParams.MATCH_PARENT
        isTouchable = true
        // The popup takes focus so its count field can be typed into; outside touches still reach it.
        isFocusable = true
        // With clipping off, the window may extend past the screen edges.
        isClippingEnabled = false
        isOutsideTouchable = true
        // Lets the soft keyboard open for the count field, and the window resizes to make room for
        // it.
        inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        setBackgroundDrawable(ContextCompat.getDrawable(ctx, R.drawable.shape_circle_white))

        loadStatistics()
    }

    fun createPages(count: Int, gifts: List<BasicEntity.Data.GiftInfo>): ArrayList<View> {
        val pages: ArrayList<View> = ArrayList()
        for (i in 0 until count) {
            // Inflated with the pager as parent only for layout params and not attached; the pager
            // adapter adds it in instantiateItem.
            val gridView = LayoutInflater.from(ctx).inflate(R.layout.gift_gridview, contentView.findViewById<ViewPager>(R.id.gift_viewpager), false) as GridView
            val gridItemAdapter = GiftGridAdapter(ctx, gifts, i, giftsPerPage)
            gridAdapters.add(gridItemAdapter)
            gridView.adapter = gridItemAdapter
            gridItemAdapter.selectedPosition = selectedIndex
            gridView.onItemClickListener = object : AdapterView.OnItemClickListener {
                override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // Turns a page-local position into a list-wide index, e.g. cell 3 on page 1
                    // gives 3 + 1 * 10 = 13.
                    selectedIndex = position + currentPage * giftsPerPage
                    // Only this page's adapter is updated here; the others get the new index on
                    // the next page change.
                    gridItemAdapter.selectedPosition = selectedIndex
                }
            }
            pages.add(gridView)
        }
        return pages
    }

    fun loadStatistics() {
        // The feature switch "switch" chooses which statistics URL is posted to.
        HttpRequest.postEncryptJson((if (FeatureSwitchHelper.getInstance().getBoolean("switch")) ApiUrls.AppUrls.getSwitchStatisticsUrl() else ApiUrls.AppUrls.getStatisticsUrl())).asClass(StatisticsInfoEntity::class.java).subscribe(
                Consumer<StatisticsInfoEntity> { response ->
                    if (response.code == "200") {
                        // Any response code other than "200", or any request error (ErrorConsumer
                        // does nothing), leaves the text unchanged.
                        contentView.findViewById<TextView>(R.id.gift_give_recharge).apply {
                            // Users whose sex field is "1" get a recharge label after the value,
                            // which matches RechargeClickListener acting only for them.
                            text = if (UserManager.instance.getUserInfo()?.sex == "1") "${response.data.statisticsInfo.juzi} 充值" else response.data.statisticsInfo.juzi
                        }

                    }

                },
                ErrorConsumer)

    }


}
