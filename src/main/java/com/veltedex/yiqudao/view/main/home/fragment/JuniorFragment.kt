/*
 * Shows a paged, pull-to-refresh list of recommended users and picks one of two item adapters from
 * the signed-in user's sex field. initView builds the adapter and RecyclerView and fires the first
 * request. initData then attaches refresh, load-more and click listeners to that adapter, so it
 * depends on listAdapter already being assigned. requestList posts type and the shared page
 * counter, and it replaces or appends rows depending on whether page is 1. A companion field keeps
 * one reusable instance, which onDestroy clears.
 */
package com.veltedex.yiqudao.view.main.home.fragment

import android.annotation.SuppressLint
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.veltedex.yiqudao.R
import com.veltedex.yiqudao.base.adapter.HomeBoyItemAdapter
import com.veltedex.yiqudao.base.adapter.HomeGirlItemAdapter
import com.veltedex.yiqudao.base.fragment.BaseFragment
import com.veltedex.yiqudao.entity.ListUserEntity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import unnamed.ActionManager
import unnamed.ApiUrls
import unnamed.CallLauncher
import unnamed.FeatureSwitchHelper
import unnamed.HttpRequest
import unnamed.Router
import unnamed.UserManager
import unnamed.HttpLifecycle

/**
 * 首页推荐用户列表页面
 * @see [BaseFragment]基类
 */
class JuniorFragment : BaseFragment() {

    override fun getLayoutId() = R.layout.fragment_junior

    /**
     * 当前页码
     */
    var page = 1

    /**
     * 请求的列表类型
     */
    private var type = 2

    /**
     * 用户列表适配器
     */
    lateinit var listAdapter: BaseQuickAdapter<ListUserEntity.Data.UserList, BaseViewHolder>


    companion object {
        /**
         * 单例，页面销毁时清空
         */
        private var fragmentInstance: JuniorFragment? = null

        // Creates the fragment on the first read and returns that same object until onDestroy sets
        // the field back to null, after which the next read builds a new one.
        @JvmStatic
        val instance: JuniorFragment
            get() {
                if (fragmentInstance == null) {
                    fragmentInstance = JuniorFragment()
                }
                return fragmentInstance!!
            }
    }

    /**
     * 初始化数据，设置页面点击监听事件
     */
    override fun initData() {
        super.initData()
        rootView.findViewById<SmartRefreshLayout>(R.id.refresher_recommend).apply {
            setOnRefreshListener {
                // Resetting to 1 makes requestList replace the list rather than append to it.
                page = 1
                requestList()
            }
        }
        rootView.findViewById<SmartRefreshLayout>(R.id.refresher_recommend).apply {
            setOnLoadMoreListener {
                // The page number is raised before the request goes out, and a failed load lowers
                // it again. For example, page 2 becomes 3, and it returns to 2 if the load fails,
                // so the next pull retries page 3.
                this@JuniorFragment.page++
                requestList()
            }
        }
        listAdapter.setOnItemClickListener { _, _, i ->
            Router.getInstance().build("/main/user/information")
                .withString("chatStatus", listAdapter.getItem(i).chatStatus.toString())
                .withString("user_id", listAdapter.getItem(i).userId.toString())
                .navigation()
        }
        // Chat and call buttons are wired only for HomeBoyItemAdapter, so the other adapter gets
        // item clicks but no child-view clicks.
        if (listAdapter is HomeBoyItemAdapter) {
            listAdapter.apply {
                addChildClickViewIds(R.id.text_home_item_chat, R.id.text_home_item_call)
                setOnItemChildClickListener { _, view, i ->
                    when (view.id) {
                        R.id.text_home_item_chat -> {
                            ActionManager.getInstance().startChat(activity, listAdapter.data[i].userId.toString())
                        }
                        R.id.text_home_item_call -> {
                            // The call needs a non-null context, so it is skipped when the
                            // fragment is not attached to an activity.
                            activity?.let { context ->
                                CallLauncher.getInstance().startCall(context, listAdapter.data[i].userId.toString())
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 初始化页面
     */
    override fun initView() {
        super.initView()
        initAdapter()
    }

    @SuppressLint("CheckResult")
    /**
     * 请求用户列表
     * 刷新或追加列表数据
     */
    fun requestList() {
        // The feature switch only chooses the endpoint, and both endpoints receive the same type
        // and page fields.
        val url = if (FeatureSwitchHelper.getInstance().getBoolean("switch")){
            ApiUrls.userListSwitchUrl()
        }else{
            ApiUrls.userListUrl()
        }
        HttpRequest.postEncryptJson(url).apply {
            add("type", type)
            add("page", page)
        }.asClass(ListUserEntity::class.java)
            .let { HttpLifecycle.bind(it, this@JuniorFragment) }.subscribe({ t: ListUserEntity ->
                when (t.code) {
                    "200" -> {
                        // 头像前缀
                        if (listAdapter is HomeGirlItemAdapter) {
                            (listAdapter as HomeGirlItemAdapter).imageBaseUrl = t.data.visitPath
                        }
                        if (listAdapter is HomeBoyItemAdapter) {
                            (listAdapter as HomeBoyItemAdapter).imageBaseUrl = t.data.visitPath
                        }
                        // Page 1 means a refresh or the initial load, so the rows replace the
                        // list. Any later page is appended.
                        if (page == 1) {
                            // 首个page重置列表数据并刷新页面
                            listAdapter.setList(t.data.userList)
                            rootView.findViewById<SmartRefreshLayout>(R.id.refresher_recommend).finishRefresh(true)
                        } else {
                            listAdapter.addData(t.data.userList)

                            // A batch shorter than 20 rows is treated as the last page, and
                            // finishLoadMore(0, true, true) marks that no more data remains. For
                            // example, 12 rows on page 3 ends paging, while a full 20 keeps
                            // load-more available.
                            if (t.data.userList.size < 20) {
                                rootView.findViewById<SmartRefreshLayout>(R.id.refresher_recommend).finishLoadMore(0, true, true)
                            }else{
                                rootView.findViewById<SmartRefreshLayout>(R.id.refresher_recommend).finishLoadMore(true)
                            }
                        }
                    }
                    else -> {
                        // 请求失败时结束刷新或加载更多，加载更多时回退页码
                        if (page == 1) {
                            rootView.findViewById<SmartRefreshLayout>(R.id.refresher_recommend).finishRefresh(false)
                        } else {
                            rootView.findViewById<SmartRefreshLayout>(R.id.refresher_recommend).finishLoadMore(false)
                            page--
                        }
                    }
                }
            }, {
                // 请求失败时结束刷新或加载更多，加载更多时回退页码
                if (page == 1) {
                    // A transport or parsing error ends the spinner the same way a non-200 code
                    // does.
                    rootView.findViewById<SmartRefreshLayout>(R.id.refresher_recommend).finishRefresh(false)
                } else {
                    rootView.findViewById<SmartRefreshLayout>(R.id.refresher_recommend).finishLoadMore(false)
                    page--
                }
            })
    }

    /**
     * 按用户性别为列表设置适配器
     */
    fun initAdapter() {
        // Only a sex value of "1" selects HomeGirlItemAdapter. Any other value, including a null
        // user info, selects HomeBoyItemAdapter.
        val userInfo = UserManager.instance.getUserInfo()
        if (userInfo?.sex == "1") {
            listAdapter = HomeGirlItemAdapter()
            val itemDecoration = DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL)
            // The !! throws if the divider drawable cannot be loaded.
            itemDecoration.setDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.divide_line)!!)
            rootView.findViewById<RecyclerView>(R.id.list_recommend).apply {
                adapter = listAdapter
                // This tells RecyclerView that item changes do not alter the list's own size, so
                // it can skip re-measuring itself.
                setHasFixedSize(true)
                addItemDecoration(itemDecoration)
                layoutManager = androidx.recyclerview.widget.LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
            }
            // The empty layout is shown while the adapter holds no rows, for example after a
            // page-1 response with an empty list.
            listAdapter.setEmptyView(R.layout.page_recycler_empty_view)
        } else {
            listAdapter = HomeBoyItemAdapter()
            val itemDecoration = DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL)
            itemDecoration.setDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.divide_line_boy)!!)
            rootView.findViewById<RecyclerView>(R.id.list_recommend).apply {
                adapter = listAdapter
                setHasFixedSize(true)
                addItemDecoration(itemDecoration)
                layoutManager = androidx.recyclerview.widget.LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
            }
            listAdapter.setEmptyView(R.layout.page_recycler_empty_view)
        }
        // The first request starts as soon as the adapter is attached, using page 1 on a new
        // fragment.
        requestList()
    }


    override fun onDestroy() {
        // Clearing the companion field stops instance from handing out a destroyed fragment.
        fragmentInstance = null
        super.onDestroy()
    }
}
