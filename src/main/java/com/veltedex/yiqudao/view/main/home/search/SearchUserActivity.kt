/*
 * Searches users by keyword and shows the results in a paged pull-to-refresh list, above a flow of
 * tags built from the stored search history. initView builds both adapters, then initData wires up
 * the search box, history tags, cancel and clear buttons, refresh and load-more, and row clicks.
 * Every search path sets the page and calls searchUsers, which records the keyword and posts it
 * with the page number. The response handler reads page again to choose between replacing and
 * appending rows, and to pick which refresh state to finish. History lives in SPUtils storage and
 * is read back into the tag adapter after each saved search.
 */
package com.veltedex.yiqudao.view.main.home.search

import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.KeyboardUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.veltedex.yiqudao.R
import com.veltedex.yiqudao.base.activity.BaseActivity
import com.veltedex.yiqudao.base.adapter.SearchHistoryItemAdapter
import com.veltedex.yiqudao.base.adapter.SearchUserItemAdapter
import com.veltedex.yiqudao.base.widget.FlowLayoutManager
import com.veltedex.yiqudao.base.widget.GridSpacingItemDecoration
import com.veltedex.yiqudao.entity.ListUserEntity
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import unnamed.ApiUrls
import io.reactivex.rxjava3.functions.Consumer
import unnamed.DensityUtils
import unnamed.FeatureSwitchHelper
import unnamed.HttpLifecycle
import unnamed.HttpRequest
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.Router
import unnamed.SPUtils
import android.text.TextUtils
import unnamed.ToastUtil

@Route(path = "/home/main/friend/search_user")
class SearchUserActivity : BaseActivity() {
    /**
     * Result page sent with the next request, where 1 means a fresh list. Load-more raises it
     * before the call and a failed load-more lowers it again.
     */
    private var page = 1
    /**
     * Last keyword passed to searchUsers, reused by pull-to-refresh and load-more. It starts
     * empty, so a refresh before any search posts an empty queryContent.
     */
    private var searchKeyword = ""

    private lateinit var historyAdapter: SearchHistoryItemAdapter
    private lateinit var userListAdapter: SearchUserItemAdapter
    /**
     * Stored history as read by loadSearchHistory. Each reload replaces it with the list SPUtils
     * returns.
     */
    private lateinit var searchHistoryList: MutableList<String>

    override fun getLayoutId(): Int = R.layout.activity_home_search_user

    /**
     * Reads historyAdapter and userListAdapter, which are lateinit and assigned in initView, so
     * initView must already have run or the first access throws.
     */
    override fun initData() {
        findViewById<AppCompatEditText>(R.id.search_edit_text_search_user).setOnEditorActionListener(
            object : TextView.OnEditorActionListener {
                override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                    when (actionId) {
                        // Only the keyboard search action is handled, but true is returned for
                        // every action, so the editor action is always reported as consumed.
                        EditorInfo.IME_ACTION_SEARCH -> {
                            v?.clearFocus()

                            KeyboardUtils.hideSoftInput(this@SearchUserActivity)
                            // Empty input never makes a request. The adapter data is cleared and
                            // the list redrawn, so no old row stays on screen.
                            if (!TextUtils.isEmpty(v?.text)) {
                                // Only the search box saves history. Tapping a history tag
                                // searches without saving the keyword again.
                                saveSearchHistory(v?.text.toString())
                                ToastUtil.show(this@SearchUserActivity, "搜索: ${v?.text}")
                                setPage(1)
                                searchUsers(v?.text.toString())

                            } else {
                                userListAdapter.data.clear()
                                userListAdapter.notifyDataSetChanged()
                            }
                        }
                    }
                    return true
                }
            }
        )

        findViewById<AppCompatTextView>(R.id.search_toolbar_cancel).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    finish()
                }
            }
        )

        findViewById<AppCompatImageView>(R.id.clear_search_user).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // clearHistory wipes only the stored history, so the shown tags are reset here
                    // as well.
                    clearHistory()
                    historyAdapter.setList(null)
                }
            }
        )

        historyAdapter.addChildClickViewIds(R.id.tag_search_user)
        historyAdapter.setOnItemChildClickListener(
            object : OnItemChildClickListener {
                override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                    when (view.id) {
                        R.id.tag_search_user -> {
                            // Copies the tapped tag into the search box, so the box shows the
                            // keyword now being searched.
                            val text: EditText = findViewById(R.id.search_edit_text_search_user)
                            val searchText: AppCompatTextView = view as AppCompatTextView

                            text.setText(searchText.text)
                            ToastUtil.show(this@SearchUserActivity, "搜索: ${searchText.text}")
                            // A new keyword starts again at page 1, so its results replace the list.
                            setPage(1)
                            searchUsers(searchText.text.toString())
                        }
                    }

                }
            }
        )

        // 下拉刷新
        findViewById<SmartRefreshLayout>(R.id.refresh_search_user).setOnRefreshListener(
            object : OnRefreshListener {
                override fun onRefresh(it: RefreshLayout) {
                    setPage(1)
                    // Repeats the last keyword from page 1. The response replaces the rows and
                    // ends the pull-to-refresh.
                    searchUsers(getSearchKeyword())
                }
            }
        )

        // 上拉加载更多
        findViewById<SmartRefreshLayout>(R.id.refresh_search_user).setOnLoadMoreListener(
            object : OnLoadMoreListener {
                override fun onLoadMore(it: RefreshLayout) {
                    // Asks for the page after the last one loaded, using the same keyword as
                    // before.
                    setPage(getPage() + 1)
                    searchUsers(getSearchKeyword())
                }
            }
        )

        // 结果列表
        userListAdapter.setOnItemClickListener(
            object : OnItemClickListener {
                override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                    // Opens the user information page, passing the tapped row's userId as a string
                    // under user_id.
                    Router.getInstance().build("/main/user/information")
                        .withString("user_id", userListAdapter.getItem(position).userId.toString())
                        .navigation()
                }

            }
        )
    }

    override fun initView() {
        initHistoryList()
        initResultList()
    }

    private fun initHistoryList() {
        loadSearchHistory()
        // The adapter starts with the list just loaded. Later reloads hand it a fresh list through
        // setList.
        historyAdapter = SearchHistoryItemAdapter(searchHistoryList)

        val layoutManager = FlowLayoutManager()
        // Gaps of 15dp and 12dp, converted to pixels, between the history tags.
        val spacing = GridSpacingItemDecoration(
            DensityUtils.dp2px(15f),
            DensityUtils.dp2px(12f)
        )

        val recyclerView: RecyclerView = findViewById(R.id.history_item_search_user)

        recyclerView.adapter = historyAdapter
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = layoutManager
        recyclerView.addItemDecoration(spacing)
    }

    private fun initResultList() {
        userListAdapter = SearchUserItemAdapter()

        val layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        val recyclerView: RecyclerView = findViewById(R.id.result_list_search_user)

        recyclerView.adapter = userListAdapter
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = layoutManager
    }

    private fun searchUsers(searchText: String) {
        searchKeyword = searchText

        // The endpoint is picked on every call from the switch flag, so a change to the flag
        // affects the next request.
        val url = if(FeatureSwitchHelper.getInstance().getBoolean("switch")) ApiUrls.searchUserSwitchUrl() else ApiUrls.searchUserUrl()

        HttpRequest.postEncryptJson(url)
            .add("queryContent", searchText)
            .add("page", page)
            .asClass(ListUserEntity::class.java)
            .let { observer ->
                HttpLifecycle.bind(observer, this)
            }
            .subscribe(object : Consumer<ListUserEntity> {
                override fun accept(t: ListUserEntity) {
                    when (t.code) {
                        "200" -> {
                            // The image prefix is set before the rows are added, so rows bound
                            // from this response can use it.
                            userListAdapter.imagePrefix = t.data.visitPath
                            // Page 1 replaces the rows and ends the pull-to-refresh. Later pages
                            // append to the rows and end the load-more.
                            if (page == 1) {
                                userListAdapter.setList(t.data.userList)
                                findViewById<SmartRefreshLayout>(R.id.refresh_search_user).finishRefresh(true)
                            } else {
                                userListAdapter.addData(t.data.userList)
                                (if(t.data.userList.size < 20) {
                                    findViewById<SmartRefreshLayout>(R.id.refresh_search_user).finishLoadMore(0, true, true)
                                }else {
                                    findViewById<SmartRefreshLayout>(R.id.refresh_search_user).finishLoadMore(true)
                                })
                            }
                        }
                        else -> {
                            // Any code other than "200" counts as a failure, and the rows on
                            // screen stay as they were.
                            if (page == 1) {
                                findViewById<SmartRefreshLayout>(R.id.refresh_search_user).finishRefresh(false)
                            } else {
                                // Undoes the increment from onLoadMore so the same page is asked
                                // for again. For example, if page 3 fails, page drops back to 2
                                // and the next load-more requests 3 again.
                                setPage(page - 1)
                                findViewById<SmartRefreshLayout>(R.id.refresh_search_user).finishLoadMore(false)
                            }
                        }
                    }
                }
            })
    }

    private fun saveSearchHistory(searchText: String) {
        SPUtils.getInstance(this).addSearchHistory(searchText)
        refreshHistoryList()
    }

    private fun loadSearchHistory() {
        val spUtils: SPUtils = SPUtils.getInstance(this)
        searchHistoryList = spUtils.getSearchHistory()
    }

    private fun clearHistory() {
        SPUtils.getInstance(this).clearSearchHistory()
    }

    /**
     * Reads storage again instead of appending, so the tags show whatever order and entries
     * SPUtils keeps.
     */
    private fun refreshHistoryList() {
        loadSearchHistory()
        historyAdapter.setList(searchHistoryList)
    }

    fun getSearchKeyword(): String = searchKeyword

    fun setPage(page: Int) {
        this.page = page
    }

    fun getPage(): Int = this.page
}
