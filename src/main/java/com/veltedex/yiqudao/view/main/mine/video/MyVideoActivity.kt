/*
 * Shows the user's uploaded videos in a three-column grid and lets them play, delete or add
 * videos. The list comes from a server endpoint that a feature switch chooses. loadFiles is the
 * only path that fills the adapter and toggles the empty view; first setup, pull-to-refresh, a
 * successful return from the upload screen and failed deletions all go through it. Tapping a cell
 * opens a bottom-sheet menu that either routes to the player with a full URL or removes the row
 * and sends a delete request. The lateinit adapter is created in initRecyclerView, so every
 * handler that reads it depends on that having run first.
 */
package com.veltedex.yiqudao.view.main.mine.video

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.luck.picture.lib.decoration.GridSpacingItemDecoration
import com.veltedex.yiqudao.R
import com.veltedex.yiqudao.base.activity.BaseActivity
import com.veltedex.yiqudao.base.adapter.MyVideoAdapter
import com.veltedex.yiqudao.entity.BaseEntity
import com.veltedex.yiqudao.entity.MineFileEntity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import unnamed.ApiUrls
import unnamed.ClickUtils
import unnamed.DensityUtils
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import unnamed.FeatureSwitchHelper
import unnamed.HttpLifecycle
import unnamed.HttpRequest
import com.afollestad.materialdialogs.list.listItems
import com.afollestad.materialdialogs.MaterialDialog
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.Router
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import unnamed.ToastUtil

@Route(path = "/home/main/my_video")
class MyVideoActivity : BaseActivity() {

    /**
     * Limit on how many videos the user may hold; the add button passes the room left, e.g. 20
     * minus 5 shown items gives 15 to the upload screen.
     */
    var maxVideoCount = 20
    private lateinit var myVideoAdapter: MyVideoAdapter

    override fun getLayoutId(): Int {
        return R.layout.activity_my_video
    }

    override fun initData() {
        initRecyclerView()
    }

    override fun initView() {
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayShowTitleEnabled(false)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish()
        }
        // The refresh indicator closes after a fixed 1500 ms, marked successful, whenever
        // loadFiles answers; the grid itself changes only when the reply arrives.
        findViewById<SmartRefreshLayout>(R.id.refresh_my_video).setOnRefreshListener {
            it.finishRefresh(1500, true, false)
            loadFiles()
        }
        // The whole list comes in one request, so load-more fetches nothing and only closes the
        // footer.
        findViewById<SmartRefreshLayout>(R.id.refresh_my_video).setOnLoadMoreListener(EmptyLoadMoreListener)
        // Request code 3 must match the check in onActivityResult. The count passed is zero or
        // negative once the list holds 20 or more items.
        findViewById<AppCompatImageButton>(R.id.add_my_video).setOnClickListener {
            // 添加视频
            Router.getInstance().build("/home/main/my_video/upload")
                .withInt("maxVideoCount", maxVideoCount - myVideoAdapter.data.size)
                .navigation(this@MyVideoActivity, 3)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful return from the upload screen reloads; a cancelled upload leaves the
        // grid as it was.
        if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            loadFiles()
        }
    }

    // 删除文件
    private fun deleteFiles(fileId: List<Map<String, String>>) {
        var url: String? = null
        // The switch only picks the endpoint; the payload is the same for both.
        if (FeatureSwitchHelper.getInstance().getBoolean("switch")) {
            url = ApiUrls.AppUrls.switchDeleteFilesUrl()
        } else {
            url = ApiUrls.AppUrls.deleteFilesUrl()
        }
        // The body carries the list of single-entry maps keyed fileId that showItemMenu builds.
        // showItemMenu removes the row itself after calling this, so on 200 only a redraw is
        // needed. Every other outcome shows a message and reloads to restore the server's list.
        HttpLifecycle.bind(
            HttpRequest.postEncryptJson(url).add("fileIds", fileId).asClass(BaseEntity::class.java),
            this
        )
            .subscribe(
                { entity ->
                    when (entity.code) {
                        "200" -> {
                            myVideoAdapter
                                .notifyDataSetChanged()
                            // Reloads only when the last item was just removed, so the empty view
                            // shown by loadFiles can appear. A failed reply reloads the list, which
                            // brings the row back.
                            if (myVideoAdapter.data.size == 0) {
                                this.loadFiles()
                            }
                        }
                        else -> {
                            ToastUtil.show(this@MyVideoActivity, entity.msg)
                            loadFiles()
                        }
                    }
                },
                { e ->
                    ToastUtil.show(
                        this@MyVideoActivity,
                        getString(R.string.request_error)
                    )
                    loadFiles()
                }
            )
    }

    // 加载文件
    private fun loadFiles() {
        var url: String? = null
        if (FeatureSwitchHelper.getInstance().getBoolean("switch")) {
            url = ApiUrls.AppUrls.switchMineFilesUrl()
        } else {
            url = ApiUrls.AppUrls.mineFilesUrl()
        }
        // Type 2 selects the files this screen lists. On 200 the adapter takes both the list and
        // visitPath, the prefix for play URLs; on an error code or a failure only a message is
        // shown and the current rows stay.
        HttpLifecycle.bind(
            HttpRequest.postEncryptJson(url).add("type", 2).asClass(MineFileEntity::class.java),
            this
        ).subscribe(
            { entity ->
                when (entity.code) {
                    "200" -> {
                        myVideoAdapter.baseUrl = entity.data.visitPath
                        myVideoAdapter.setList(entity.data.fileList)
                        if (myVideoAdapter.data.size == 0) {
                            findViewById<LinearLayoutCompat>(R.id.empty_view).visibility = View.VISIBLE
                        } else {
                            findViewById<LinearLayoutCompat>(R.id.empty_view).visibility = View.GONE
                        }
                    }
                    else -> {
                        ToastUtil.show(this@MyVideoActivity, entity.msg)
                    }
                }
            },
            { e ->
                ToastUtil.show(
                    this@MyVideoActivity,
                    getString(R.string.request_error)
                )
            }
        )
    }

    private fun initRecyclerView() {
        myVideoAdapter = MyVideoAdapter().apply {
            // Taps inside the fast-click window are ignored, so one quick double tap cannot open
            // two menus.
            setOnItemClickListener(OnItemClickListener { _, _, position ->
                if (!ClickUtils.Companion.isFastClick()) {
                    showItemMenu(position)
                }
            })
        }
        findViewById<RecyclerView>(R.id.list_my_video).apply {
            adapter = myVideoAdapter
            setHasFixedSize(false)
            addItemDecoration(GridSpacingItemDecoration(3, DensityUtils.dp2px(4F), false))
            // Three spans match the three-column spacing decoration: 4 dp gaps and no outer edge.
            layoutManager = GridLayoutManager(this@MyVideoActivity, 3)
        }

        // The first load runs here, after the adapter exists, because its success callback writes
        // into the adapter.
        loadFiles()
    }

    private fun showItemMenu(position: Int) {
        var menuDialog = MaterialDialog(this, BottomSheet(LayoutMode.WRAP_CONTENT))
        // 0: 播放视频, 1: 删除视频
        menuDialog.listItems(
            R.array.my_video_item_menu
        ) { _, i, _ ->
            when (i) {
                0 -> {
                    // The play URL is visitPath joined directly to the item's filePath, with no
                    // separator added, e.g. a prefix ending in a slash plus a bare file name.
                    Router.getInstance().build("/home/common/video")
                        .withString("video_path", myVideoAdapter.baseUrl +  myVideoAdapter.data.get(position).filePath)
                        .navigation()
                }
                1 -> {
                    // Deletion sends a one-element list, with the id converted to a string.
                    var fileIds = mutableListOf<Map<String, String>>()
                    var id = myVideoAdapter.data.get(position).id
                    var map = mutableMapOf<String, String>()
                    map["fileId"] = id.toString()
                    fileIds.add(map)
                    deleteFiles(fileIds)
                    // The row is removed right after the request is issued, not in its success
                    // callback. position is the index captured when the cell was tapped.
                    myVideoAdapter.removeAt(position)
                }
            }

        }
        menuDialog.cornerRadius(5f)
        // Binding to the activity's lifecycle dismisses the sheet when the activity is destroyed.
        menuDialog.lifecycleOwner(this)
        menuDialog.show()
    }

    private object EmptyLoadMoreListener : OnLoadMoreListener {
        override fun onLoadMore(it: RefreshLayout) {
            // Closes the footer after 1500 ms and marks no more data, so later pulls don't start
            // load-more again.
            it.finishLoadMore(1500, true, true)
        }
    }
}
