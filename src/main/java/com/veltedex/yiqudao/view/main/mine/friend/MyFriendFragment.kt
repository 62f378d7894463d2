/*
 * Shows one tab of a paged user list, with friends, follows, fans or visitors picked by the tab
 * index, and loads pages from the server through encrypted JSON POST requests. setupList must
 * assign listAdapter before initData attaches its item listener, and before loadList runs.
 * Pull-to-refresh sets page to 1, load-more adds one, and loadList reads that shared page counter
 * both to build the request and to decide how to handle the response. Page 1 replaces the rows and
 * later pages append. A failed page is rolled back so it is asked for again, and a successful
 * follow from an adapter reloads the list from page 1.
 */
package com.veltedex.yiqudao.view.main.mine.friend

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.veltedex.yiqudao.R
import com.veltedex.yiqudao.base.adapter.MyFanItemAdapter
import com.veltedex.yiqudao.base.adapter.MyFollowItemAdapter
import com.veltedex.yiqudao.base.adapter.MyFriendItemAdapter
import com.veltedex.yiqudao.base.adapter.MyVisitorItemAdapter
import com.veltedex.yiqudao.base.fragment.BaseFragment
import com.veltedex.yiqudao.entity.ListUserEntity
import com.veltedex.yiqudao.entity.SignInfoEntity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import unnamed.ApiUrls
import io.reactivex.rxjava3.functions.Consumer
import unnamed.FeatureSwitchHelper
import unnamed.HttpLifecycle
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.Router
import unnamed.HttpRequest
import unnamed.ToastUtil

class MyFriendFragment() : BaseFragment() {
    /** The tab index is kept in the arguments, so a fragment the system restores keeps it. */
    constructor(tabIndex: Int) : this() { arguments = Bundle().apply { putInt("tabIndex", tabIndex) } }
    /**
     * Read from the arguments on each access; requireArguments throws if the fragment was built
     * with the no-arg constructor and no arguments were set.
     */
    private val tabIndex get() = requireArguments().getInt("tabIndex")

    private lateinit var listAdapter: BaseQuickAdapter<ListUserEntity.Data.UserList, BaseViewHolder>
    /**
     * One-based page number, shared by refresh, load-more, the response handlers and
     * requestFollow.
     */
    private var page = 1

    override fun initData() {
        super.initData()
        rootView.findViewById<SmartRefreshLayout>(R.id.refresh_my_friend).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                setPage(1)
                loadList()
            }
        })

        rootView.findViewById<SmartRefreshLayout>(R.id.refresh_my_friend).setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page is advanced before the request, so a failed load must undo it (see the
                // error handlers).
                setPage(getPage() + 1)
                loadList()
            }
        })

        listAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Opens the user information route, passing the row's user id as a string.
                val item = listAdapter.getItem(position)
                Router.getInstance()
                    .build("/main/user/information")
                    .withString("user_id", item.getUserId().toString())
                    .navigation()
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_my_friend
    }

    fun getPage(): Int {
        return page
    }

    /**
     * Builds the adapter first and then loads page 1, since page starts at 1.
     */
    override fun initView() {
        super.initView()
        setupList()
        loadList()
    }

    private fun loadList() {
        // The "switch" flag selects which of the two endpoints is used
        var hr = if (FeatureSwitchHelper.getInstance().getBoolean("switch")) {
            HttpRequest.postEncryptJson(ApiUrls.AppUrls.switchedUserListUrl())
        } else {
            HttpRequest.postEncryptJson(ApiUrls.AppUrls.userListUrl())
        }
        hr.add("page", page)
        // The server's type is one-based, so tab 2 (fans) sends type 3.
        hr.add("type", tabIndex + 1)

        val observable = hr.asClass<ListUserEntity>(ListUserEntity::class.java)

        // Binds the request to this fragment's lifecycle before subscribing.
        HttpLifecycle.bind(observable, this)
            .subscribe(object : Consumer<ListUserEntity> {
                override fun accept(entity: ListUserEntity) {
                    when (entity.code) {
                        "200" -> {
                            // The image base path is stored on the adapter before setList or
                            // addData hands over the new rows.
                            setVisitPath(entity)

                            // Branches on page as it stands when the response arrives. A page-1
                            // reply replaces all rows and ends the refresh spinner, and any later
                            // page appends.
                            if (getPage() == 1) {
                                listAdapter.setList(entity.data.userList)
                                rootView.findViewById<SmartRefreshLayout>(R.id.refresh_my_friend).finishRefresh(true)
                            } else {
                                listAdapter.addData(entity.data.userList)
                                // A page of fewer than 20 rows is the last one and marks no more
                                // data. A page of exactly 20 takes the second branch.
                                if (entity.data.userList.size < 20) {
                                    rootView.findViewById<SmartRefreshLayout>(R.id.refresh_my_friend).finishLoadMore(0, true, true)
                                } else {
                                    rootView.findViewById<SmartRefreshLayout>(R.id.refresh_my_friend).finishLoadMore(true)
                                }
                            }
                        }

                        else -> {
                            if (getPage() == 1) {
                                rootView.findViewById<SmartRefreshLayout>(R.id.refresh_my_friend).finishRefresh(false)
                            } else {
                                rootView.findViewById<SmartRefreshLayout>(R.id.refresh_my_friend).finishLoadMore(false)
                                // Roll back the page that failed to load
                                setPage(getPage() - 1)
                            }
                        }
                    }
                }
            }, object : Consumer<Throwable> {
                // A network or parsing error takes the same path as a non-200 code. For example,
                // load-more from page 3 sets page 4, fails, and drops back to 3, so the next
                // load-more asks for 4 again.
                override fun accept(throwable: Throwable?) {
                    if (getPage() == 1) {
                        rootView.findViewById<SmartRefreshLayout>(R.id.refresh_my_friend).finishRefresh(false)
                    } else {
                        rootView.findViewById<SmartRefreshLayout>(R.id.refresh_my_friend).finishLoadMore(false)
                        setPage(getPage() - 1)
                    }
                }
            })
    }

    /**
     * Each of the four adapter types takes the response's visitPath as its imageBaseUrl. Only the
     * branch that matches the adapter built in setupList runs.
     */
    private fun setVisitPath(response: ListUserEntity) {
        if (listAdapter is MyFriendItemAdapter) {
            val visitPath = response.data.visitPath
            (listAdapter as MyFriendItemAdapter).imageBaseUrl = visitPath
        }
        if (listAdapter is MyFollowItemAdapter) {
            val visitPath = response.data.visitPath
            (listAdapter as MyFollowItemAdapter).imageBaseUrl = visitPath
        }
        if (listAdapter is MyFanItemAdapter) {
            val visitPath = response.data.visitPath
            (listAdapter as MyFanItemAdapter).imageBaseUrl = visitPath
        }
        if (listAdapter is MyVisitorItemAdapter) {
            val visitPath = response.data.visitPath
            (listAdapter as MyVisitorItemAdapter).imageBaseUrl = visitPath
        }
    }

    fun setPage(page: Int) {
        this.page = page
    }

    /**
     * tabIndex must be 0 to 3. Any other value leaves the lateinit listAdapter unassigned, and the
     * setAdapter call below would throw.
     */
    private fun setupList() {
        // Tab index: 0 friends, 1 follows, 2 fans, 3 visitors
        when (tabIndex) {
            0 -> listAdapter = MyFriendItemAdapter()
            1 -> listAdapter = MyFollowItemAdapter()
            2 -> listAdapter = MyFanItemAdapter()
            3 -> listAdapter = MyVisitorItemAdapter()
        }

        rootView.findViewById<RecyclerView>(R.id.list_my_friend).apply {
            setAdapter(listAdapter)
            // setHasFixedSize tells RecyclerView that adapter changes do not resize the list view
            // itself.
            setHasFixedSize(true)
            setLayoutManager(LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false))
        }

        // Only the friends and follows adapters get a follow action. Fans and visitors rows only
        // open the user page through the item click.
        when (tabIndex) {
            0 -> {
                if (listAdapter is MyFriendItemAdapter) {
                    (listAdapter as MyFriendItemAdapter).setClickListener { data ->
                        requestFollow(data.userId)
                    }
                }
            }

            1 -> {
                if (listAdapter is MyFollowItemAdapter) {
                    (listAdapter as MyFollowItemAdapter).setClickListener { data ->
                        requestFollow(data.userId)
                    }
                }
            }
        }

        // The empty layout is shown by the adapter whenever it holds no rows, such as after page 1
        // returns an empty list.
        listAdapter.setEmptyView(R.layout.list_empty)
    }

    /**
     * Sends a follow request for the given user through the same switched or default endpoint
     * choice that loadList uses.
     */
    private fun requestFollow(dUserId: Int) {
        var hr = if (FeatureSwitchHelper.getInstance().getBoolean("switch")) {
            HttpRequest.postEncryptJson(ApiUrls.AppUrls.switchedFollowUrl())
        } else {
            HttpRequest.postEncryptJson(ApiUrls.AppUrls.followUrl())
        }
        hr.add("dUserId", dUserId)

        // Unlike loadList, this subscription passes only a success consumer.
        val observable = hr.asClass<SignInfoEntity>(SignInfoEntity::class.java)

        HttpLifecycle.bind(observable, this)
            .subscribe(object : Consumer<SignInfoEntity> {
                override fun accept(entity: SignInfoEntity) {
                    when (entity.code) {
                        "200" -> {
                            // After a successful follow, the list is reloaded from page 1, as a
                            // refresh does.
                            setPage(1)
                            // The reload goes through loadList's page-1 path, so the refreshed
                            // rows replace the current ones.
                            loadList()
                        }

                        else -> {
                            val message = entity.msg
                            // A non-200 reply leaves page and the list unchanged and shows the
                            // server's message as a toast.
                            ToastUtil.show(this@MyFriendFragment.requireContext(), message)
                        }
                    }
                }
            })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
