/*
 * Shows one page of the invite list, filtered by the sex value that its tab index maps to, and
 * loads it page by page from a POST request with sex and page fields. page is shared state:
 * pull-to-refresh resets it to 1 and load-more raises it before calling loadData. The response and
 * error handlers read page to choose between replacing the list and ending the refresh, or
 * appending and ending the load-more. A failed load-more lowers page again, so the next attempt
 * asks for the same page. setupRecycler must create mListAdapter before any response arrives or
 * the click listener is set.
 */
package com.veltedex.yiqudao.view.main.mine.invite

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.veltedex.yiqudao.R
import com.veltedex.yiqudao.base.adapter.InviteListItemAdapter
import com.veltedex.yiqudao.base.fragment.BaseFragment
import com.veltedex.yiqudao.entity.MockUserEntity
import kotlinx.android.synthetic.main.fragment_my_friend_list.view.*
import unnamed.ApiUrls
import io.reactivex.rxjava3.functions.Consumer
import com.chad.library.adapter.base.listener.OnItemClickListener
import unnamed.Router
import unnamed.HttpRequest
import unnamed.ToastUtil
import unnamed.UserManager
import unnamed.HttpLifecycle

class InviteListFragment() : BaseFragment() {
    /** The tab index is kept in the arguments, so a fragment the system restores keeps it. */
    constructor(index: Int) : this() { arguments = Bundle().apply { putInt("index", index) } }
    /**
     * Read from the arguments on every access. requireArguments throws when the fragment was made
     * with the no-argument constructor and never given arguments.
     */
    private val index get() = requireArguments().getInt("index")
    /**
     * Page number of the latest request, where 1 is the first page.
     */
    private var page = 1
    private val inviteList: MutableList<MockUserEntity.DataBean.InviteListBean> = ArrayList()
    private lateinit var mListAdapter: InviteListItemAdapter

    override fun initData() {
        super.initData()
        rootView.refresh_my_friend.setOnRefreshListener { page = 1;loadData() }
        rootView.refresh_my_friend.setOnLoadMoreListener { refreshLayout -> page++; loadData() }
        mListAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Items whose sex equals the signed-in user's sex are not opened. For example, a
                // user sex that converts to 1 and an item sex of 1 return here. With no user info
                // the comparison is false and navigation goes ahead.
                val sex = mListAdapter.getItem(position).sex
                val userInfo = UserManager.instance.getUserInfo()
                if (userInfo?.sex?.toInt() == sex) {
                    return
                }
                Router.getInstance().build("/main/user/information")
                    .withString("user_id", inviteList[position].userId.toString()).navigation()
            }
        })
    }

    override fun getLayoutId() = R.layout.fragment_my_friend_list

    // Tab index to sex filter: all (-1), male (1), female (0)
    private fun loadData() {
        // An index outside 0 to 2 sends no request and leaves the refresh layout as it is.
        when (index) {
            0 -> requestList(-1)
            1 -> requestList(1)
            2 -> requestList(0)
        }
    }

    override fun initView() {
        super.initView()
        // The adapter must exist before loadData, since the response handler writes to it.
        setupRecycler()
        loadData()
    }

    private fun requestList(sex: Int) {
        HttpRequest.postEncryptJson(ApiUrls.apiUrl)
            .add("sex", sex)
            .add("page", page)
            .asClass(MockUserEntity::class.java)
            .let { HttpLifecycle.bind(it, this) }
            .subscribe(object : Consumer<MockUserEntity> {
                override fun accept(response: MockUserEntity) {
                    // The code is compared as a string, so only the exact text "200" counts as
                    // success; any other code shows response.msg.
                    when (response.code) {
                        "200" -> {
                            // Replaced on every successful response, so the adapter uses the base
                            // path from the latest page.
                            mListAdapter.imageBaseUrl = response.data.visitPath
                            // Page 1 comes from a refresh or the first load and replaces the list;
                            // later pages are appended.
                            if (page == 1) {
                                mListAdapter.setList(response.data.inviteList)
                                rootView.refresh_my_friend.finishRefresh(true)
                            } else {
                                mListAdapter.addData(response.data.inviteList)
                                // A page of fewer than 20 items is the last one and takes the first
                                // call. A full page of 20 takes the second.
                                if (response.data.inviteList.size < 20) {
                                    rootView.refresh_my_friend.finishLoadMore(0, true, true)
                                } else {
                                    rootView.refresh_my_friend.finishLoadMore(true)
                                }
                            }
                        }

                        else -> {
                            if (page == 1) {
                                rootView.refresh_my_friend.finishRefresh(false)
                            } else {
                                rootView.refresh_my_friend.finishLoadMore(false)
                                // Undoes the increment made by the load-more listener. A failed
                                // page 3 puts page back to 2, and the next load-more asks for 3
                                // again.
                                page--
                            }
                            ToastUtil.show(this@InviteListFragment.requireContext(), response.msg)
                        }

                    }
                }
            }, object : Consumer<Throwable> {
                override fun accept(throwable: Throwable) {
                    // Errors from the request follow the same rollback as a non-200 code, but show
                    // a fixed message instead of the server's.
                    if (page == 1) {
                        rootView.refresh_my_friend.finishRefresh(false)
                    } else {
                        rootView.refresh_my_friend.finishLoadMore(false)
                        page--
                    }
                    ToastUtil.show(this@InviteListFragment.requireContext(), getString(R.string.request_failed))
                }
            })
    }

    private fun setupRecycler() {
        mListAdapter = InviteListItemAdapter(inviteList)
        rootView.list_my_friend.adapter = mListAdapter
        rootView.list_my_friend.setHasFixedSize(true)
        rootView.list_my_friend.layoutManager = LinearLayoutManager(requireContext())
        // Shown by the adapter while it holds no items, for example after an empty first page.
        mListAdapter.setEmptyView(R.layout.load_page_empty)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
