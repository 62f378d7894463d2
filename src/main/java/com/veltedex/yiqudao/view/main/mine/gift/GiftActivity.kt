/*
 * Shows one gift's paged receipt records in a vertical list with pull-to-refresh and load-more.
 * The gift id arrives through route injection, and initData builds the adapter before the first
 * load. Each refresh or load-more gesture sets page and calls loadGiftList again. A successful
 * response replaces the list on page 1 or appends to it on later pages, and the refresh layout is
 * closed with a result that matches the outcome.
 */
package com.veltedex.yiqudao.view.main.mine.gift

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.veltedex.yiqudao.R
import com.veltedex.yiqudao.base.activity.BaseActivity
import com.veltedex.yiqudao.base.adapter.GiftItemAdapter
import com.veltedex.yiqudao.entity.GiftItemEmpty
import kotlin.jvm.JvmField
import kotlinx.android.synthetic.main.activity_gift.*
import unnamed.ApiUrls
import io.reactivex.rxjava3.functions.Consumer
import unnamed.FeatureSwitchHelper
import unnamed.HttpLifecycle
import unnamed.HttpRequest
import unnamed.ToastUtil

/**
 * 单个礼物的收礼记录
 */
@Route(path = "/home/mine/gift/record")
class GiftActivity : BaseActivity() {

    /**
     * ARouter injection fills this from the "giftId" extra. It stays 0 if no extra is passed, and
     * it is sent with every request.
     */
    @JvmField
    @Autowired(name = "giftId")
    var giftId = 0

    private lateinit var giftItemAdapter: GiftItemAdapter
    /**
     * This is the page number of the next request, starting at 1. Load-more increments it before
     * loading, and a failed load-more decrements it back, so a retry asks for the same page again.
     */
    var page = 1

    override fun getLayoutId() = R.layout.activity_gift

    /**
     * setupRecyclerView runs first because the response handler writes into giftItemAdapter, a
     * lateinit property that throws if read before it is assigned.
     */
    override fun initData() {
        setupRecyclerView()
        loadGiftList()
    }

    override fun initView() {
        toolbar.setNavigationOnClickListener { finish() }

        refresh_gift_feedback.setOnRefreshListener {
            page = 1
            loadGiftList()
        }

        refresh_gift_feedback.setOnLoadMoreListener {
            page += 1
            loadGiftList()
        }
    }

    /**
     * 加载收礼的列表
     */
    private fun loadGiftList() {
        showWaitDialog()
        // A feature flag picks the V2 record URL or the original one. Both receive the same giftId
        // and page fields.
        val request = HttpRequest.postEncryptJson(
            if (FeatureSwitchHelper.getInstance().getBoolean("switch"))
                ApiUrls.getGiftRecordUrlV2()
            else
                ApiUrls.getGiftRecordUrl()
        )
        request.add("giftId", giftId)
        request.add("page", page)
        val observable = request.asClass(GiftItemEmpty::class.java)
        HttpLifecycle.bind(observable, this).subscribe(Consumer { response ->
            hideWait()
            when (response.code) {
                "200" -> {
                    // The base path is set before setList or addData, so it is already in place
                    // when those calls update the list.
                    giftItemAdapter.imageBaseUrl = response.data.visitPath
                    // Page 1 covers both the first load and a pull-to-refresh, so it replaces the
                    // list. Any later page appends to it.
                    if (page == 1) {
                        giftItemAdapter.setList(response.data.getGiftList)
                        refresh_gift_feedback.finishRefresh(true)
                    } else {
                        giftItemAdapter.addData(response.data.getGiftList)
                        // A page of fewer than 20 items marks no more data. A full page of 20
                        // keeps load-more open.
                        if (response.data.getGiftList.size < 20) {
                            refresh_gift_feedback.finishLoadMore(0, true, true)
                        } else {
                            refresh_gift_feedback.finishLoadMore(true)
                        }
                    }
                }
                else -> {
                    if (page == 1) {
                        refresh_gift_feedback.finishRefresh(false)
                    } else {
                        refresh_gift_feedback.finishLoadMore(false)
                        // This undoes the increment from the load-more listener. For example, a
                        // failed request for page 3 leaves page at 2.
                        page--
                    }
                    ToastUtil.show(this, response.msg)
                }
            }
        }, Consumer {
            // Request or parse errors close the wait dialog and the refresh indicator the same way
            // as a non-200 code, but they show no toast.
            hideWait()
            if (page == 1) {
                refresh_gift_feedback.finishRefresh(false)
            } else {
                refresh_gift_feedback.finishLoadMore(false)
                page--
            }
        })
    }

    private fun setupRecyclerView() {
        giftItemAdapter = GiftItemAdapter()
        list_gift_feedback.apply {
            adapter = giftItemAdapter
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        }
        // The adapter shows this layout while it holds no items.
        giftItemAdapter.setEmptyView(R.layout.layout_empty_no_data)
    }

}
