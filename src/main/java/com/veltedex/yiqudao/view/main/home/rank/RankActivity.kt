/*
 * Shows the ranking from one encrypted POST whose result is bound to this activity through
 * HttpLifecycle. initView wires the back button and the list, and initData fills both the top text
 * and the list from the same userTopList; a non-200 code toasts the server's msg, and a failed
 * request toasts request_error.
 */
package com.veltedex.yiqudao.view.main.home.rank

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.veltedex.yiqudao.R
import com.veltedex.yiqudao.base.activity.BaseActivity
import com.veltedex.yiqudao.base.adapter.RankListItemAdapter
import com.veltedex.yiqudao.entity.RankEntity
import unnamed.ApiUrls
import unnamed.HttpLifecycle
import unnamed.HttpRequest
import unnamed.ToastUtil

/**
 * 排行榜: the first three on top, the rest in RankListItemAdapter (which numbers its rows from 4).
 */
@Route(path = "/home/main/rank")
class RankActivity : BaseActivity() {
    private val listAdapter = RankListItemAdapter()

    override fun getLayoutId() = R.layout.activity_rank

    override fun initView() {
        findViewById<View>(R.id.rank_back).setOnClickListener { finish() }
        findViewById<RecyclerView>(R.id.rank_list).apply {
            layoutManager = LinearLayoutManager(this@RankActivity)
            adapter = listAdapter
        }
    }

    override fun initData() {
        HttpRequest.postEncryptJson(ApiUrls.AppUrls.rankUrl())
            .asClass(RankEntity::class.java)
            .let { HttpLifecycle.bind(it, this) }
            .subscribe({ entity ->
                if (entity.code == "200") {
                    val list = entity.data.userTopList
                    // Each top line is rank, name and topValue separated by two spaces, so index 0
                    // becomes "1  <name>  <value>". With fewer than three users, take(3) simply
                    // gives fewer lines.
                    findViewById<TextView>(R.id.rank_top).text =
                        list.take(3).mapIndexed { i, user -> "${i + 1}  ${user.userName}  ${user.topValue}" }.joinToString("\n")
                    // drop(3) keeps only the users after the top three, so a ranking of three or
                    // fewer leaves the list empty.
                    listAdapter.setList(list.drop(3))
                } else {
                    ToastUtil.show(this, entity.msg)
                }
            }, { ToastUtil.show(this, getString(R.string.request_error)) })
    }
}
