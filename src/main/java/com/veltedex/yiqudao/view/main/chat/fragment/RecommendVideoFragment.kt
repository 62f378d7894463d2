/*
 * Shows a two-column grid of videos fetched page by page from the server, with pull-to-refresh and
 * load-more. initView picks the adapter from type and loads the first page. initData hooks the
 * refresh gestures, which reset or advance page before calling loadData. Each successful response
 * passes its URL prefix and parameters to the adapter and either replaces or extends the list. A
 * failed load rolls page back, so the next load-more asks for the same page again.
 */
package com.veltedex.yiqudao.view.main.chat.fragment

import android.view.View
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.luck.picture.lib.decoration.GridSpacingItemDecoration
import com.veltedex.yiqudao.R
import com.veltedex.yiqudao.base.adapter.RecommendVideoAdapter
import com.veltedex.yiqudao.base.adapter.VivaceVideoAdapter
import com.veltedex.yiqudao.base.fragment.BaseFragment
import com.veltedex.yiqudao.entity.VideoPlaceEntity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import unnamed.ApiUrls
import io.reactivex.rxjava3.functions.Consumer
import unnamed.DensityUtils
import unnamed.FeatureSwitchHelper
import unnamed.HttpLifecycle
import unnamed.HttpRequest
import unnamed.Router

/**
 * type must be 1 or 2, because initRecyclerView assigns mAdapter only for those values and any
 * other value leaves it unset.
 */
class RecommendVideoFragment(val type: Int) : BaseFragment() {

    private lateinit var mAdapter: BaseQuickAdapter<VideoPlaceEntity.DataBean.ShowListBean, BaseViewHolder>
    /**
     * The 1-based page of the latest request: 1 means a full reload, and higher values append.
     */
    var page = 1
    /**
     * Stays empty until the first successful response sets it from visitPath.
     */
    var basePath = ""

    override fun getLayoutId() = R.layout.fragment_recommend_video

    override fun initData() {
        super.initData()
        // Refresh always restarts from page 1, so the response replaces the whole list rather than
        // appending.
        rootView.findViewById<SmartRefreshLayout>(R.id.recommend_refresh).setOnRefreshListener {
            page = 1
            loadData()
        }
        rootView.findViewById<SmartRefreshLayout>(R.id.recommend_refresh).setOnLoadMoreListener {
            page++
            loadData()
        }
        // mAdapter is lateinit and set only in initRecyclerView, so this line needs initView to
        // have run first. The click passes the loaded list, the current page, basePath and type,
        // so the opened screen gets the same data and paging state.
        mAdapter.setOnItemClickListener { _, _, position ->
            Router.getInstance().build("/view/main/chat/path")
                    .withInt("position", position)
                    .withInt("page", page)
                    .withObject("list", mAdapter.data)
                    .withString("base_path", basePath)
                    .withInt("index", type)
                    .navigation()
        }
    }

    override fun initView() {
        super.initView()
        initRecyclerView()
        loadData()
    }

    private fun loadData() {
        val observable =
            HttpRequest.postEncryptJson(if (FeatureSwitchHelper.getInstance().getBoolean("switch")) ApiUrls.videoPlaceSwitchUrl() else ApiUrls.videoPlaceUrl())
                .add("page", page)
                .add("type", type)
                .asClass(VideoPlaceEntity::class.java)
        HttpLifecycle.bind(observable, this).subscribe(object : Consumer<VideoPlaceEntity>{
            override fun accept(body: VideoPlaceEntity) {
                when (body.code) {
                    "200" -> {
                        basePath = body.data.visitPath
                        // Both adapter types get the same two response values, under different
                        // property names.
                        if (mAdapter is RecommendVideoAdapter) {
                            (mAdapter as RecommendVideoAdapter).baseUrl = body.data.visitPath
                            (mAdapter as RecommendVideoAdapter).urlParams = body.data.visitParam
                        }
                        if (mAdapter is VivaceVideoAdapter) {
                            (mAdapter as VivaceVideoAdapter).urlPrefix = body.data.visitPath
                            (mAdapter as VivaceVideoAdapter).urlQuery = body.data.visitParam
                        }
                        // Page 1 replaces the list and ends a refresh; later pages append and end
                        // a load-more.
                        if (page == 1) {
                            mAdapter.setList(body.data.showList)
                            rootView.findViewById<SmartRefreshLayout>(R.id.recommend_refresh).finishRefresh(true)
                        } else {
                            mAdapter.addData(body.data.showList)
                            if (body.data.showList.size < 30) {
                                // a page short of 30: finish immediately and mark that there is
                                // no more data
                                rootView.findViewById<SmartRefreshLayout>(R.id.recommend_refresh).finishLoadMore(0, true, true)
                            } else
                                rootView.findViewById<SmartRefreshLayout>(R.id.recommend_refresh).finishLoadMore(true)
                        }
                        // The check counts the whole merged list, not this response. An empty page
                        // 3 after 40 loaded items keeps the empty view hidden.
                        if (mAdapter.data.size != 0) {
                            rootView.findViewById<LinearLayoutCompat>(R.id.empty_view).visibility = View.GONE
                        } else {
                            rootView.findViewById<LinearLayoutCompat>(R.id.empty_view).visibility = View.VISIBLE
                        }
                    }
                    else -> {
                        // A non-200 code is handled like a network error. On a later page, page is
                        // decremented: a failed move from 2 to 3 drops back to 2, so the next
                        // load-more requests 3 again.
                        if (page == 1)
                            rootView.findViewById<SmartRefreshLayout>(R.id.recommend_refresh).finishRefresh(false)
                        else{
                            rootView.findViewById<SmartRefreshLayout>(R.id.recommend_refresh).finishLoadMore(false)
                            page--
                        }
                    }
                }
            }
        }, object : Consumer<Throwable> {
            override fun accept(t: Throwable?) {
                // Mirrors the non-200 branch, so any failure leaves page at the last page that
                // loaded.
                if (page == 1)
                    rootView.findViewById<SmartRefreshLayout>(R.id.recommend_refresh).finishRefresh(false)
                else{
                    rootView.findViewById<SmartRefreshLayout>(R.id.recommend_refresh).finishLoadMore(false)
                    page--
                }
            }
        })
    }

    private fun initRecyclerView() {
        // Only types 1 and 2 assign mAdapter, and the next block reads it at once.
        when (type) {
            1 ->
                mAdapter = RecommendVideoAdapter()
            2 ->
                mAdapter = VivaceVideoAdapter()
        }
        rootView.findViewById<RecyclerView>(R.id.recycler_recommend).let {
            it.adapter = mAdapter
            it.setHasFixedSize(false)
            // Two spans with 5dp gaps between items and no outer edge spacing, matching the
            // two-column layout manager below.
            it.addItemDecoration(GridSpacingItemDecoration(2, DensityUtils.dp2px(5f), false))
            it.layoutManager = GridLayoutManager(it.context, 2)
        }
    }
}
