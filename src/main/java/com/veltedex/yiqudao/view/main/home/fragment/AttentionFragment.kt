/*
 * Shows a paged list of users fetched with a fixed type of 3, using one of two adapters picked by
 * the signed-in user's sex field. initView calls initAdapter, which builds the adapter, sets up
 * the RecyclerView and loads page 1; initData wires pull-to-refresh, load-more and click handlers.
 * Each request posts to one of two endpoints chosen by a feature switch, then replaces or appends
 * rows and closes the SmartRefreshLayout state. The fields page and listAdapter are shared by all
 * of these, and initData reads listAdapter, so initAdapter must have run first or the lateinit
 * access throws.
 */
package com.veltedex.yiqudao.view.main.home.fragment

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
import io.reactivex.rxjava3.functions.Consumer
import unnamed.FeatureSwitchHelper
import unnamed.HttpLifecycle
import unnamed.HttpRequest
import unnamed.Router
import unnamed.UserManager

class AttentionFragment : BaseFragment() {
    /**
     * One-based page cursor: 1 means the response replaces the list, and any higher value appends
     * to it. Load-more raises it before the request, and a failed append lowers it again so the
     * next attempt asks for the same page.
     */
    var page: Int = 1
    /**
     * Sent as the "type" parameter on every list request and never changed here.
     */
    private var type: Int = 3

    /**
     * Assigned only in initAdapter. Its concrete class decides whether child-click handlers are
     * registered and which adapter's imageBaseUrl is set.
     */
    private lateinit var listAdapter: BaseQuickAdapter<ListUserEntity.Data.UserList, BaseViewHolder>

    companion object {
        // Cached fragment returned by getInstance until onDestroy clears it.
        private var instance: AttentionFragment? = null

        @JvmStatic
        fun getInstance(): AttentionFragment {
            // Creates the fragment lazily on first call and returns the same one after that, with
            // no locking.
            if (instance == null) {
                instance = AttentionFragment()
            }
            return instance!!
        }
    }

    override fun getLayoutId(): Int {
        // Shares the recommend layout, so refresher_recommend and list_recommend must exist in it.
        return R.layout.fragment_recommend
    }

    override fun initView() {
        super.initView()
        initAdapter()
    }

    override fun initData() {
        super.initData()
        // Resetting to 1 makes the response replace the whole list instead of appending.
        rootView.findViewById<SmartRefreshLayout>(R.id.refresher_recommend).setOnRefreshListener {
            page = 1
            requestList()
        }
        rootView.findViewById<SmartRefreshLayout>(R.id.refresher_recommend).setOnLoadMoreListener {
            // For example, 2 becomes 3 here and goes back to 2 if the request fails.
            page++
            requestList()
        }
        // 列表点击事件
        listAdapter.setOnItemClickListener { _, _, position ->
            val userChatStatus =
                listAdapter.getItem(position).chatStatus.toString()
            // Both values are passed to the user information route as strings.
            val userId = listAdapter.getItem(position).userId.toString()
            Router.getInstance()
                .build("/main/user/information")
                .withString("chatStatus", userChatStatus)
                .withString("user_id", userId)
                .navigation()
        }
        // Only the boy adapter gets handlers for message and call buttons; the girl adapter gets
        // row clicks alone.
        if (listAdapter is HomeBoyItemAdapter) {
            listAdapter.addChildClickViewIds(R.id.boy_item_message, R.id.boy_item_corview_icon)
            listAdapter.setOnItemChildClickListener { _, view, position ->
                when (view.id) {
                    R.id.boy_item_message -> {
                        ActionManager.getInstance().openUserInfo(
                            activity,
                            listAdapter.data[position].userId.toString()
                        )
                    }

                    R.id.boy_item_corview_icon -> {
                        // activity is null when the fragment is detached, and then the call tap is
                        // ignored.
                        val callActivity = activity ?: return@setOnItemChildClickListener
                        CallLauncher.getInstance().startCall(
                            callActivity,
                            listAdapter.data[position].userId.toString()
                        )
                    }
                }
            }
        }
    }

    private fun requestList() {
        // The switch only picks the endpoint; both branches send the same type and page
        // parameters.
        val data = if (FeatureSwitchHelper.getInstance().getBoolean("switch")) {
            HttpRequest.postEncryptJson(ApiUrls.userListSwitchUrl())
                .add("type", type)
                .add("page", page)
                .asClass(ListUserEntity::class.java)
        } else {
            HttpRequest.postEncryptJson(ApiUrls.userListUrl())
                .add("type", type)
                .add("page", page)
                .asClass(ListUserEntity::class.java)
        }
        // The response code is compared as the string "200", and any other value goes to the
        // failure branch.
        HttpLifecycle.bind(data, this).subscribe(Consumer {
            when (it.code) {
                "200" -> {
                    // The base URL from visitPath is set before setList or addData, so rows bound
                    // by the data change already see it.
                    if (listAdapter is HomeGirlItemAdapter) {
                        (listAdapter as HomeGirlItemAdapter).imageBaseUrl = it.data.visitPath
                    }
                    if (listAdapter is HomeBoyItemAdapter) {
                        (listAdapter as HomeBoyItemAdapter).imageBaseUrl = it.data.visitPath
                    }
                    when (page) {
                        1 -> {
                            listAdapter.setList(it.data.userList)
                            rootView.findViewById<SmartRefreshLayout>(R.id.refresher_recommend)
                                .finishRefresh(true)
                        }

                        else -> {
                            listAdapter.addData(it.data.userList)
                            // Fewer than 20 rows on an appended page is the last page and ends
                            // load-more with no more data, e.g. 15 rows; a full page keeps it open.
                            if (it.data.userList.size < 20) {
                                rootView.findViewById<SmartRefreshLayout>(R.id.refresher_recommend)
                                    .finishLoadMore(0, true, true)
                            } else {
                                rootView.findViewById<SmartRefreshLayout>(R.id.refresher_recommend)
                                    .finishLoadMore(true)
                            }
                        }
                    }
                }

                else -> {
                    // A non-200 reply finishes the active indicator as failed and, for appends,
                    // undoes the page increment, for example 3 back to 2.
                    when (page) {
                        1 -> {
                            rootView.findViewById<SmartRefreshLayout>(R.id.refresher_recommend)
                                .finishRefresh(false)
                        }

                        else -> {
                            rootView.findViewById<SmartRefreshLayout>(R.id.refresher_recommend)
                                .finishLoadMore(false)
                            page--
                        }
                    }
                }
            }
        }, {
            // Request errors are handled exactly like a non-200 code, keeping page in step with
            // the rows shown.
            when (page) {
                1 -> {
                    rootView.findViewById<SmartRefreshLayout>(R.id.refresher_recommend).finishRefresh(false)
                }

                else -> {
                    rootView.findViewById<SmartRefreshLayout>(R.id.refresher_recommend).finishLoadMore(false)
                    page--
                }
            }
        })

    }

    private fun initAdapter() {
        // A sex of "1" picks the girl adapter. Any other value, including null user info, picks
        // the boy adapter.
        if (UserManager.instance.getUserInfo()?.sex == "1") {
            listAdapter = HomeGirlItemAdapter()
            val decoration = DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL)
            val drawable = ContextCompat.getDrawable(
                requireContext(),
                R.drawable.divider_girl_list
            )!!
            decoration.setDrawable(drawable)

            rootView.findViewById<RecyclerView>(R.id.list_recommend).apply {
                adapter = listAdapter
                setHasFixedSize(true)
                addItemDecoration(decoration)
                layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
            }
            // The empty layout appears whenever the adapter holds no rows, such as after an empty
            // first page.
            listAdapter.setEmptyView(R.layout.layout_user_list_empty)
        } else {
            listAdapter = HomeBoyItemAdapter()
            val decoration = DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL)
            val drawable = ContextCompat.getDrawable(
                requireContext(),
                R.drawable.divider_boy_list
            )!!
            decoration.setDrawable(drawable)

            rootView.findViewById<RecyclerView>(R.id.list_recommend).apply {
                adapter = listAdapter
                setHasFixedSize(true)
                addItemDecoration(decoration)
                layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
            }
            listAdapter.setEmptyView(R.layout.layout_user_list_empty)
        }
        // First load runs with page still 1, so it goes through the replace branch after the
        // adapter is attached.
        requestList()
    }

    override fun onDestroy() {
        // Clearing the cache makes the next getInstance build a new fragment instead of returning
        // this destroyed one.
        instance = null
        super.onDestroy()
    }
}
