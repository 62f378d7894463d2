/*
 * Shows a paged list of recommended users with an image banner as the list header, and lets the
 * user refresh it or load more pages. initView runs setupAdapter, which picks one of two list
 * adapters from the stored user's sex, adds the banner header and sends the first list and banner
 * requests. initData reads listAdapter, so setupAdapter must already have run. initData then wires
 * pull-to-refresh, load-more and item clicks. The shared page counter decides whether a list
 * response replaces the list or is appended to it, and failed later pages roll the counter back.
 */
package com.veltedex.yiqudao.view.main.home.fragment

import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.veltedex.yiqudao.R
import com.veltedex.yiqudao.base.adapter.BannerImageAdapter
import com.veltedex.yiqudao.base.adapter.HomeBoyItemAdapter
import com.veltedex.yiqudao.base.adapter.HomeGirlItemAdapter
import com.veltedex.yiqudao.base.fragment.BaseFragment
import com.veltedex.yiqudao.entity.BannerEntity
import com.veltedex.yiqudao.entity.ListUserEntity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhpan.bannerview.BannerViewPager
import com.zhpan.indicator.DrawableIndicator

import unnamed.BalanceHelper
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import unnamed.Router
import unnamed.HttpLifecycle
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import unnamed.FeatureSwitchHelper
import unnamed.ApiUrls
import unnamed.DensityUtils
import io.reactivex.rxjava3.functions.Consumer
import unnamed.HttpRequest
import unnamed.ToastUtil
import unnamed.UserManager
import unnamed.CallLauncher
import unnamed.ActionManager
import com.scwang.smart.refresh.layout.api.RefreshLayout

class RecommendFragment : BaseFragment() {

    /**
     * Page numbers start at 1. Refresh resets the counter to 1, load-more raises it before the
     * request, and a failed later page lowers it again, so the next load-more asks for the same
     * page.
     */
    var page = 1
    /**
     * Assigned only in addBannerHeader. onPause, onResume and the banner callbacks need it to be
     * assigned already.
     */
    private lateinit var viewPagerHorizontal: BannerViewPager<BannerEntity.DataBean.BannerInfoBean, com.zhpan.bannerview.BaseViewHolder<BannerEntity.DataBean.BannerInfoBean>>

    /**
     * Assigned in setupAdapter to either HomeGirlItemAdapter or HomeBoyItemAdapter. Later code
     * checks which one it got before setting adapter-specific values.
     */
    lateinit var listAdapter: BaseQuickAdapter<ListUserEntity.Data.UserList, BaseViewHolder>


    override fun initData() {
        super.initData()
        rootView.findViewById<SmartRefreshLayout>(R.id.refresher_recommend)
            .setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(refreshlayout: RefreshLayout) {
                    // The counter is reset before the request, so requestRecommendList sends page
                    // 1 and replaces the list instead of appending to it.
                    page = 1
                    requestRecommendList()
                    requestBanners()
                }
            })
        rootView.findViewById<SmartRefreshLayout>(R.id.refresher_recommend)
            .setOnLoadMoreListener(object : OnLoadMoreListener {
                override fun onLoadMore(refreshlayout: RefreshLayout) {
                    // For example, a load-more after page 1 sends page 2; if that request fails,
                    // the counter goes back to 1.
                    page += 1
                    requestRecommendList()
                }
            })

        // Opens the user information route and passes chatStatus and user_id as strings taken from
        // the tapped item.
        listAdapter.setOnItemClickListener { _, _, position ->
            Router.getInstance().build("/main/user/information")
                .withString("chatStatus", listAdapter.getItem(position).chatStatus.toString())
                .withString("user_id", listAdapter.getItem(position).userId.toString())
                .navigation()
        }

        // Call buttons are wired only for HomeBoyItemAdapter, which setupAdapter picks when sex is
        // not "1".
        if (listAdapter is HomeBoyItemAdapter) {
            listAdapter.addChildClickViewIds(R.id.text_request_remote_video, R.id.text_request_multi_talk)
            listAdapter.setOnItemChildClickListener { adapter, view, position ->
                when (view.id) {

                    R.id.text_request_remote_video -> {
                        ActionManager.getInstance().requestVideoCall(
                            activity, listAdapter.data[position].userId.toString()
                        )

                    }

                    R.id.text_request_multi_talk -> {
                        // startCall is given a non-null activity, so the call is skipped once the
                        // fragment is detached.
                        activity?.let {
                            CallLauncher.getInstance().startCall(
                                it, listAdapter.data[position].userId.toString()
                            )
                        }
                    }
                }
            }
        }





    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_recommend
    }

    override fun initView() {
        super.initView()
        setupAdapter()
    }





    private fun requestBanners() {
        // The "switch" feature flag chooses between two banner endpoints. Both requests carry
        // type=1.
        val httpRequest = if (FeatureSwitchHelper.getInstance().getBoolean("switch")) {
            HttpRequest.postJson(ApiUrls.AppUrls.switchBannerUrl())
        } else {
            HttpRequest.postJson(ApiUrls.AppUrls.bannerUrl())
        }.add("type", 1)
        with(httpRequest.setCacheEnabled(false)) {
            HttpLifecycle.bind(
                asClass(
                    BannerEntity::class.java
                ), this@RecommendFragment
            )
        }.subscribe(
            Consumer { bannerEntity ->

                if (bannerEntity.code == "200") {
                    viewPagerHorizontal.visibility = View.VISIBLE
                    // A null adapter means no banner has been built yet. That first successful
                    // response builds the banner through setupBanner, and later ones only swap its
                    // data, so the locally stored entries are appended only on the first build.
                    if (viewPagerHorizontal.adapter == null) {

                        // The stored image and target URL strings are parallel lists split on ";".
                        // For example, images "a;b" with targets "x;y" add two entries, a→x and
                        // b→y. If the two counts differ, no entry is added.
                        if (UserManager.instance.bannerInfoBean.image != null) {

                            val imgStr: String = UserManager.instance.bannerInfoBean.image
                            val imgUrls: List<String> = imgStr.split(";")
                            val urlStr: String = UserManager.instance.bannerInfoBean.targetUrl
                            val urlStrs = urlStr.split(";")

                            if (imgUrls.size == urlStrs.size) {
                                for (index in imgUrls.indices) {
                                    val bannerInfoBean =
                                        BannerEntity.DataBean.BannerInfoBean()
                                    // Entries with clickType 201 open their targetUrl through
                                    // openInBrowser when tapped.
                                    bannerInfoBean.clickType = 201 //轮播图广告 图片
                                    bannerInfoBean.image = imgUrls[index]
                                    bannerInfoBean.targetUrl = urlStrs[index]
                                    bannerInfoBean.userId = 0
                                    bannerInfoBean.id = 201
                                    bannerEntity.data.bannerInfo.add(bannerInfoBean)
                        }
                    }
                }



                        setupBanner(
                            bannerEntity.data.visitPath,
                            bannerEntity.data.bannerInfo
                        )
                    } else {
                        viewPagerHorizontal.refreshData(
                            bannerEntity.data.bannerInfo
                        )
                    }
                } else {
                    // A non-200 code hides the banner, and a request error does the same.
                    viewPagerHorizontal.visibility = View.GONE
                }


            },
            Consumer {
                viewPagerHorizontal.visibility = View.GONE
            }
        )
    }

    private fun requestRecommendList() {
        val httpRequest = if (FeatureSwitchHelper.getInstance().getBoolean("switch")) {
            // List requests are always encrypted JSON posts with type=1 and the current page
            // number.
            HttpRequest.postEncryptJson(ApiUrls.AppUrls.switchRecommendUrl())
        } else {
            HttpRequest.postEncryptJson(ApiUrls.AppUrls.recommendUrl())
        }.add("type", 1)
            .add("page", page)

            with(httpRequest) {
                HttpLifecycle.bind(
                    asClass(
                        ListUserEntity::class.java
                    ), this@RecommendFragment
                )
            }.subscribe(
            Consumer {
                when (it.code) {
                    "200" -> {
                        // visitPath from the response becomes the image base URL of whichever
                        // adapter is in use.
                        if (listAdapter is HomeGirlItemAdapter) {
                            (listAdapter as HomeGirlItemAdapter).imageBaseUrl = it.data.visitPath
                        }
                        if (listAdapter is HomeBoyItemAdapter) {
                            (listAdapter as HomeBoyItemAdapter).imageBaseUrl = it.data.visitPath
                        }
                        // Page 1 replaces the whole list and ends the refresh; later pages are
                        // appended.
                        if (page == 1) {
                            listAdapter.setList(it.data.userList)
                            rootView.findViewById<SmartRefreshLayout>(R.id.refresher_recommend)
                                .finishRefresh(true)
                        } else {
                            listAdapter.addData(it.data.userList)
                            // A short page (under 20 users) is the last one: load-more ends with
                            // no more data. A full page ends with a plain success.
                            if (it.data.userList.size < 20) {
                                rootView.findViewById<SmartRefreshLayout>(R.id.refresher_recommend)
                                    .finishLoadMore(0, true, true)
                            } else {
                                rootView.findViewById<SmartRefreshLayout>(R.id.refresher_recommend)
                                    .finishLoadMore(true)
                            }
                        }
                    }
                    else -> {
                        // A non-200 code on page 1 marks the refresh as failed. On a later page it
                        // marks the load-more as failed and undoes the page increment.
                        if (page == 1) {
                            rootView.findViewById<SmartRefreshLayout>(R.id.refresher_recommend)
                                .finishRefresh(false)
                        } else {
                            rootView.findViewById<SmartRefreshLayout>(R.id.refresher_recommend)
                                .finishLoadMore(false)
                            page -= 1
                        }
                    }
                }


            },
            Consumer {
                // A request error is handled the same way as a non-200 code.
                if (page == 1) {
                    rootView.findViewById<SmartRefreshLayout>(R.id.refresher_recommend)
                        .finishRefresh(false)
                } else {
                    rootView.findViewById<SmartRefreshLayout>(R.id.refresher_recommend)
                        .finishLoadMore(false)
                    page -= 1
                }
            }
        )
    }



    override fun onDestroy() {
        // Clears the cached instance, so the next getInstance call creates a new fragment.
        mInstance = null
        super.onDestroy()
    }

    override fun onPause() {
        // Passes pause and resume on to the banner pager, keeping its lifecycle in step with the
        // fragment.
        viewPagerHorizontal.onPause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        viewPagerHorizontal.onResume()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun openInBrowser(url: String?) {
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.data = Uri.parse(url)
        // This is null when no activity can handle the URL or the fragment has no activity; in
        // that case a toast is shown instead.
        val resolvedActivity = activity?.packageManager?.let { intent.resolveActivity(it) }
        if (resolvedActivity != null) {
            startActivity(Intent.createChooser(intent, "请选择浏览器"))
        } else {
            ToastUtil.show(requireContext(), "链接错误或无浏览器")
        }
    }

    private fun setupAdapter() {
        // The receiver is the nullable sex string. "1" selects the girl adapter and divider; any
        // other value, including null, selects the boy adapter.
        UserManager.instance.getUserInfo()?.sex.apply {
            if (this == "1") {
                listAdapter = HomeGirlItemAdapter()
                val divider = DividerItemDecoration(requireContext(), RecyclerView.VERTICAL)

                divider.setDrawable(
                    ContextCompat.getDrawable(
                        requireContext(),
                        R.drawable.divider_girl_list
                    )!!
                )
                rootView.findViewById<RecyclerView>(R.id.list_recommend).apply {
                    adapter = listAdapter
                    setHasFixedSize(true)
                    addItemDecoration(divider)
                    layoutManager =
                        LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
                    // The empty view is set on the adapter, so the list shows that layout when
                    // there are no users.
                    listAdapter.setEmptyView(R.layout.layout_user_list_empty)
                }
            } else {
                listAdapter = HomeBoyItemAdapter()
                val divider = DividerItemDecoration(requireContext(), RecyclerView.VERTICAL)

                divider.setDrawable(
                    ContextCompat.getDrawable(
                        requireContext(),
                        R.drawable.divider_boy_list
                    )!!
                )
                rootView.findViewById<RecyclerView>(R.id.list_recommend).apply {
                    adapter = listAdapter
                    setHasFixedSize(true)
                    addItemDecoration(divider)
                    layoutManager =
                        LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
                    listAdapter.setEmptyView(R.layout.layout_user_list_empty)
                }
            }
        }

        // Keeps the banner header visible while the empty view is showing.
        listAdapter.headerWithEmptyEnable = true

        // The header must be added before the banner request is sent, because the response handler
        // uses viewPagerHorizontal.
        addBannerHeader()
        requestRecommendList()
        requestBanners()
    }

    private fun addBannerHeader() {
        // Inflated with no parent; the adapter then attaches it as a header view.
        val bannerContainer = LayoutInflater.from(context).inflate(R.layout.header_home_banner, null)

        // The cast fails if the header layout's viewpager id is not a BannerViewPager.
        viewPagerHorizontal = bannerContainer?.findViewById<View>(R.id.viewpager) as BannerViewPager<BannerEntity.DataBean.BannerInfoBean, com.zhpan.bannerview.BaseViewHolder<BannerEntity.DataBean.BannerInfoBean>>

        listAdapter.addHeaderView(bannerContainer)
    }

    /**
     * Builds the banner on its first successful response, configuring the indicator, page clicks
     * and auto-scrolling, then loading the given items. visitPath becomes the BannerImageAdapter's
     * image base path.
     */
    private fun setupBanner(visitPath: String, bannerInfo: List<BannerEntity.DataBean.BannerInfoBean>) {
        val indicator = DrawableIndicator(context).apply {
            // Indicator dots are 6×6 dp unselected and 18×6 dp selected, spaced 5 dp apart.
            setIndicatorGap(DensityUtils.dp2px(5f))
            setIndicatorDrawable(R.drawable.banner_indicator_normal, R.drawable.banner_indicator_checked)
            setIndicatorSize(
                DensityUtils.dp2px(6f), DensityUtils.dp2px(6f),
                DensityUtils.dp2px(18f), DensityUtils.dp2px(6f)
            )
        }

        viewPagerHorizontal.setIndicatorView(indicator)

        viewPagerHorizontal.setAdapter(BannerImageAdapter(visitPath)).apply {
            this.startLoop()
            // Click types: 1 opens the user's profile unless the current user's sex is "0", 2
            // hands targetUrl to BalanceHelper, 3 opens the rank page, and 201 opens targetUrl in
            // a browser. Any other type is ignored.
            setOnPageClickListener { position ->

                when (viewPagerHorizontal.data[position].clickType) {

                    1 -> {
                        UserManager.instance.getUserInfo()?.sex.apply {
                            if (this != "0") {
                                Router.getInstance().build("/main/user/information")
                                    .withString("user_id", viewPagerHorizontal.data[position].userId.toString())
                                    .navigation()
                            }
                        }

                    }
                    2 -> {
                        val path = viewPagerHorizontal.data[position].targetUrl
                        BalanceHelper.openPath(path)
                    }

                    3 -> {
                        Router.getInstance().build("/home/main/rank").navigation()
                    }

                    201 -> {
                        // Empty or null target URLs are skipped, so no browser intent is built for
                        // them.
                        if (!viewPagerHorizontal.data[position].targetUrl.isNullOrEmpty()) {
                            openInBrowser(viewPagerHorizontal.data[position].targetUrl)
                        }
                    }
                }
            }
            // create runs after the adapter, indicator and listener are set, and refreshData then
            // supplies the first items.
            this.create()
            this.refreshData(bannerInfo)
        }
    }

    companion object {

        private var mInstance: RecommendFragment? = null

        /**
         * Returns the cached fragment, creating it on the first call or after onDestroy has
         * cleared it.
         */
        @JvmStatic
        fun getInstance(): RecommendFragment {
            if (mInstance == null) {
                mInstance = RecommendFragment()
            }
            return mInstance!!
        }

    }


}
