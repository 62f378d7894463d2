/*
 * Shows a paged list of blocked users with pull-to-refresh and load-more, and lets each row be
 * removed. initView builds the adapter in setupRecyclerView before the first loadBlacklist call,
 * and initData then attaches listeners to that same adapter, so setupRecyclerView has to run
 * before either. The page field is shared state: refresh resets it to 1, load-more increments it,
 * loadBlacklist reads it to choose between replacing and appending rows, and a failed load-more
 * decrements it again. Both network calls choose one of two endpoints from the "switch" feature
 * flag.
 */
package com.veltedex.yiqudao.view.main.mine.settings.blacklist

import androidx.annotation.LayoutRes
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.veltedex.yiqudao.R
import com.veltedex.yiqudao.base.activity.BaseActivity
import com.veltedex.yiqudao.base.adapter.BlacklistItemAdapter
import com.veltedex.yiqudao.entity.BaseEntity
import com.veltedex.yiqudao.entity.BlackListEntity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import unnamed.ApiUrls
import unnamed.FeatureSwitchHelper
import unnamed.HttpRequest
import unnamed.HttpLifecycle
import unnamed.ToastUtil

/**
 * 黑名单列表，页面的主界面
 */
@Route(path = "/home/main/system_settings/blacklist")
class BlacklistActivity : BaseActivity() {

    @LayoutRes
    override fun getLayoutId() = R.layout.activity_blacklist

    /**
     * Page number sent with each list request; page 1 replaces the list, and any later page is
     * appended.
     */
    var page: Int = 1

    /**
     * 黑名单列表的适配器
     */
    private lateinit var mListAdapter: BlacklistItemAdapter

    /**
     * 初始化视图
     */
    override fun initView() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar_blacklist))
        supportActionBar?.setDisplayShowTitleEnabled(false)
        setupRecyclerView() // 初始化列表设置
        loadBlacklist() //先进行加载
    }

    /**
     * 初始化数据
     */
    override fun initData() {
        findViewById<Toolbar>(R.id.toolbar_blacklist).setNavigationOnClickListener { finish() }
        findViewById<SmartRefreshLayout>(R.id.refresh_black).setOnRefreshListener {
            page = 1
            loadBlacklist()
        }
        findViewById<SmartRefreshLayout>(R.id.refresh_black).setOnLoadMoreListener {
            // The page is incremented before the request so loadBlacklist asks for the next one;
            // for example, after page 2 has loaded, load-more requests page 3, and if that fails,
            // page goes back to 2 so the next load-more asks for 3 again.
            page++
            loadBlacklist()
        }

        // 设置点击移出列表的监听器
        mListAdapter.addChildClickViewIds(R.id.remove_blacklist)
        // position indexes the adapter's current data, so the user id is read before removeAt
        // shifts the later rows up.
        mListAdapter.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.remove_blacklist) {
                removeUser(mListAdapter.data[position].dUserId.toString())
                mListAdapter.removeAt(position)
            }
        }
    }

    /*提交进行后台更改*/
    fun removeUser(dUserId: String) {
        // The same flag check as in loadBlacklist picks which removal endpoint is used.
        val request = if (FeatureSwitchHelper.getInstance().getBoolean("switch")) {
            HttpRequest.postEncryptJson(ApiUrls.AppUrls.removeUserByIdSwitched)
        } else {
            HttpRequest.postEncryptJson(ApiUrls.AppUrls.removeUserById)
        }
        val observable =
            request.run {

                add(
                    "dUserId",
                    dUserId
                )

            }.asClass(BaseEntity::class.java)
        // The request is passed to HttpLifecycle.bind with this activity before subscribing; only
        // a code of "200" shows a toast.
        HttpLifecycle.bind(observable, this)
            .subscribe({
                when (it.code) {
                    "200" -> {
                        ToastUtil.show(this, "已移除")
                    }

                }
            }, {})
    }

    fun loadBlacklist() {
        val request = if (FeatureSwitchHelper.getInstance().getBoolean("switch")) {
            HttpRequest.postEncryptJson(ApiUrls.AppUrls.getBlackLISTSwitched)
        } else {
            HttpRequest.postEncryptJson(ApiUrls.AppUrls.getBlackLIST)
        }
        val observable =
            request.run {

                add(
                    "page",
                    page
                )

            }.asClass(BlackListEntity::class.java)
        HttpLifecycle.bind(observable, this)
            .subscribe(
                {
                    when (it.code) {
                        "200" -> {

                            // The base URL is set before the rows are set or added, so the adapter
                            // already has it when it binds them.
                            mListAdapter.imageBaseUrl = it.data.visitPath

                            // Page 1 comes from the first load or a pull-to-refresh, so it ends
                            // the refresh; any other page ends a load-more.
                            if (page == 1) {
                                mListAdapter.setList(it.data.blackList)
                                findViewById<SmartRefreshLayout>(R.id.refresh_black).finishRefresh(true)
                            } else {
                                mListAdapter.addData(it.data.blackList)
                                // Passing true as the third argument marks the list as having no
                                // more data. A page of fewer than 20 rows sets it; a full page of
                                // 20 ends the load normally.
                                if (it.data.blackList.size < 20) {
                                    findViewById<SmartRefreshLayout>(R.id.refresh_black).finishLoadMore(0, true, true)
                                } else {
                                    findViewById<SmartRefreshLayout>(R.id.refresh_black).finishLoadMore(true)
                                }
                            }

                        }
                        else -> {
                            // A code other than "200" ends the matching refresh or load-more as
                            // failed; for a later page, page is stepped back so that the same page
                            // is requested on the next load-more.
                            if (page == 1) {
                                findViewById<SmartRefreshLayout>(R.id.refresh_black).finishRefresh(false)

                            } else {
                                findViewById<SmartRefreshLayout>(R.id.refresh_black).finishLoadMore(false)
                                page--
                            }
                        }

                    }

                },
                {

                    // The error callback takes the same path as a code other than "200".
                    if (page == 1) {
                        findViewById<SmartRefreshLayout>(R.id.refresh_black).finishRefresh(false)

                    } else {
                        findViewById<SmartRefreshLayout>(R.id.refresh_black).finishLoadMore(false)
                        page--
                    }

                })
    }

    fun setupRecyclerView() {
        mListAdapter = BlacklistItemAdapter()
        val divider = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        val dividerDrawable = ContextCompat.getDrawable(this, R.drawable.divider_boy_list)!!
        divider.setDrawable(dividerDrawable)
        findViewById<RecyclerView>(R.id.list_blacklist).run {
            adapter = mListAdapter
            // With a fixed size, RecyclerView can skip re-measuring itself when rows are added or
            // removed.
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(this@BlacklistActivity, RecyclerView.VERTICAL, false)
            addItemDecoration(divider)
        }
        // The empty layout appears whenever the adapter holds no rows, including after the last
        // row is removed.
        mListAdapter.setEmptyView(R.layout.layout_user_list_empty)
    }

}
