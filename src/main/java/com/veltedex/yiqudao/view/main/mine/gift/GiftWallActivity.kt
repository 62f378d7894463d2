/*
 * Shows the gifts the user has received as a four-column grid, and opens the per-gift record
 * screen when a cell is tapped. setupRecyclerView builds the adapter, wires the click route,
 * configures the grid and then triggers a single load. The load fills the adapter and toggles a
 * separate empty view. There is no paging or refresh, and a non-200 code and a request error both
 * show the same failure toast.
 */
package com.veltedex.yiqudao.view.main.mine.gift

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.luck.picture.lib.decoration.GridSpacingItemDecoration
import com.veltedex.yiqudao.R
import com.veltedex.yiqudao.base.activity.BaseActivity
import com.veltedex.yiqudao.base.adapter.GiftWallAdapter
import com.veltedex.yiqudao.entity.MyGiftEntity
import kotlinx.android.synthetic.main.activity_gift_wall.*
import unnamed.ApiUrls
import io.reactivex.rxjava3.functions.Consumer
import unnamed.DensityUtils
import unnamed.FeatureSwitchHelper
import unnamed.HttpLifecycle
import unnamed.HttpRequest
import com.chad.library.adapter.base.listener.OnItemClickListener
import unnamed.Router
import unnamed.ToastUtil

/**
 * 收礼墙
 */
@Route(path = "/home/mine/gift")
class GiftWallActivity : BaseActivity() {

    private lateinit var giftWallAdapter: GiftWallAdapter

    override fun getLayoutId() = R.layout.activity_gift_wall

    override fun initData() {
        setupRecyclerView()
    }

    override fun initView() {
        toolbar.setNavigationOnClickListener { finish() }
    }


    private fun setupRecyclerView() {
        giftWallAdapter = GiftWallAdapter()
        // Tapping a cell routes to "/home/mine/gift/record" with that item's giftId, which
        // GiftActivity receives as its injected giftId.
        giftWallAdapter.setOnItemClickListener(OnItemClickListener { _, _, position ->
            Router.getInstance()
                .build("/home/mine/gift/record")
                .withInt("giftId", giftWallAdapter.getItem(position).giftId)
                .navigation()
        })
        list_gift.apply {
            adapter = giftWallAdapter
            // The span count of 4 matches the GridLayoutManager below, and DensityUtils converts
            // the 30dp spacing to pixels.
            addItemDecoration(
                GridSpacingItemDecoration(
                    4,
                    DensityUtils.dp2px(30f),
                    false
                )
            )
            layoutManager = GridLayoutManager(this@GiftWallActivity, 4)
        }
        // The load is called last, so the adapter is already attached to the list when the data
        // arrives.
        loadMyGifts()

    }

    private fun loadMyGifts() {
        val request = HttpRequest.postEncryptJson(
            if (FeatureSwitchHelper.getInstance().getBoolean("switch"))
                ApiUrls.getMyGiftUrlV2()
            else
                ApiUrls.getMyGiftUrl()
        )

        val observable = request.asClass(MyGiftEntity::class.java)
        HttpLifecycle.bind(observable, this).subscribe(Consumer { response ->
            when (response.code) {
                "200" -> {
                    giftWallAdapter.imageBaseUrl = response.data.visitPath
                    giftWallAdapter.setList(response.data.giftList)

                    // The empty view follows the adapter's item count after setList, so an empty
                    // giftList shows it and a non-empty one hides it.
                    if (giftWallAdapter.data.size == 0) {
                        empty_view.visibility = View.VISIBLE
                    } else {
                        empty_view.visibility = View.GONE
                    }

                }
                else -> ToastUtil.show(this, getString(R.string.TipString_Individual_Tab_Gift_Failed))
            }
        }, Consumer {
            // An error leaves the adapter and the empty view unchanged and only shows the toast.
            ToastUtil.show(this, getString(R.string.TipString_Individual_Tab_Gift_Failed))
        })
    }
}
