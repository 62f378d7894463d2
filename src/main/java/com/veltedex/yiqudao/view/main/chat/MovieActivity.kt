/*
 * Plays a vertically paged list of videos, one per page, opened through an ARouter route whose
 * extras give the starting list, position, page, type and image base path. ViewPagerLayoutManager
 * reports page changes, and each selection plays the video in the first attached child. Leaving
 * the playing page, detaching its view or pausing the activity releases playback through Jzvd's
 * static state. Pull to refresh reloads from page 1 and load-more asks for the next page.
 * requestVideos replaces or appends the adapter data and rolls the page number back when a
 * load-more fails.
 */
package com.veltedex.yiqudao.view.main.chat

import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import cn.jzvd.Jzvd
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.veltedex.yiqudao.R
import com.veltedex.yiqudao.base.activity.BaseActivity
import com.veltedex.yiqudao.base.adapter.MovieAdapter
import com.veltedex.yiqudao.base.widget.JzvdStdTikTok
import com.veltedex.yiqudao.base.widget.ViewPagerLayoutManager
import com.veltedex.yiqudao.entity.VideoPlaceEntity
import com.scwang.smart.refresh.header.MaterialHeader
import kotlin.jvm.JvmField
import kotlinx.android.synthetic.main.activity_movie.*
import unnamed.ApiUrls
import io.reactivex.rxjava3.functions.Consumer
import unnamed.FeatureSwitchHelper
import unnamed.OnViewPagerListener
import unnamed.HttpRequest
import unnamed.ScreenUtils
import unnamed.HttpLifecycle

@Route(path = "/view/main/chat/path")
class MovieActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.activity_movie
    lateinit var mAdapter : MovieAdapter
    private lateinit var mViewPagerLayoutManager: ViewPagerLayoutManager
    /**
     * Holds the last page handed to playback. It starts at -1 so that the first onPageSelected is
     * not skipped, even for position 0.
     */
    private var currentPosition = -1

    @JvmField
    @Autowired(name = "index")
    var tabIndex = 0
    @JvmField
    @Autowired(name = "position")
    var videoPosition = 0
    @JvmField
    @Autowired(name = "list")
    var videoList: MutableList<VideoPlaceEntity.DataBean.ShowListBean>? = null
    @JvmField
    @Autowired(name = "page")
    var page = 1
    /**
     * Image base path used until a response supplies visitPath.
     */
    @JvmField
    @Autowired(name = "base_path")
    var basePath = ""

    override fun initData() {
        movie_refresh.setOnRefreshListener {
            // The page is reset before the request, so the page == 1 branch in requestVideos
            // replaces the list instead of appending to it.
            page = 1
            requestVideos()
        }
        movie_refresh.setOnLoadMoreListener {
            // Example: after page 2 has loaded, load-more sets page to 3 and requests it; if that
            // fails, requestVideos sets page back to 2, so the next load-more asks for 3 again.
            page++
            requestVideos()
        }
        movie_recycler.addOnChildAttachStateChangeListener(object :
            RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewDetachedFromWindow(view: View) {
                // Release playback when the playing item leaves the list, unless it is in full screen
                val jzvd = view.findViewById<Jzvd>(R.id.video_player)
                // Compares the detached item's source with the URL Jzvd is playing, so items
                // scrolling off screen stop playback only if they hold the playing video; a
                // full-screen player is left running.
                if (Jzvd.CURRENT_JZVD !=null &&
                    jzvd.jzDataSource!=null &&
                    jzvd.jzDataSource.containsTheUrl(Jzvd.CURRENT_JZVD.jzDataSource.getCurrentUrl())){
                    val jzvdCurrent = Jzvd.CURRENT_JZVD
                    if (jzvdCurrent != null && jzvdCurrent.screen != Jzvd.SCREEN_FULLSCREEN) {
                        Jzvd.releaseAllVideos()
                    }
                }
            }

            override fun onChildViewAttachedToWindow(view: View) {
            }
        })
    }

    private fun requestVideos() {
        val observableLife = HttpRequest.postEncryptJson(
            if (FeatureSwitchHelper.getInstance().getBoolean("switch")) {
                ApiUrls.getSwitchedVideoUrl()
            } else {
                ApiUrls.getVideoUrl()
            }
        )
            .add("page", page)
            .add("type", tabIndex)
            .asClass(VideoPlaceEntity::class.java)
            .let { HttpLifecycle.bind(it, this) }
        observableLife.subscribe(Consumer { response ->
            when (response.code) {
                "200" -> {
                    // Replaces the base path from the route extras with the server's value.
                    mAdapter.imageBaseUrl = response.data.visitPath
                    if (page == 1) {
                        mAdapter.setList(response.data.showList)
                        movie_refresh.finishRefresh(true)
                    } else {
                        mAdapter.addData(response.data.showList)
                        // Uses SmartRefreshLayout's finishLoadMore(delayed, success, noMoreData).
                        // Example: a load-more that returns 12 items sets noMoreData, so the
                        // footer stops loading; 30 or more items keeps load-more enabled. The
                        // page-1 branch does not check the size.
                        if (response.data.showList.size < 30) { // a short page is the last
                            movie_refresh.finishLoadMore(0, true, true)
                        } else {
                            movie_refresh.finishLoadMore(true)
                        }
                    }
                }
                else -> {
                    // A non-200 code is handled like a request error: on page 1 the refresh just
                    // ends, and a later page is rolled back so it can be requested again.
                    if (page == 1) {
                        movie_refresh.finishRefresh(false)
                    } else {
                        movie_refresh.finishLoadMore(false)
                        page--
                    }
                }
            }
        }, Consumer {
            if (page == 1) {
                movie_refresh.finishRefresh(false)
            } else {
                movie_refresh.finishLoadMore(false)
                page--
            }
        })
    }

    override fun initView() {
        movie_refresh.setRefreshHeader(MaterialHeader(this))
        setupRecycler()
    }

    private fun setupRecycler() {
        // This is a static Jzvd flag, so it holds for every player in the process, not just this
        // screen.
        Jzvd.WIFI_TIP_DIALOG_SHOWED=true
        mViewPagerLayoutManager = ViewPagerLayoutManager(applicationContext, RecyclerView.VERTICAL)
        // Creates the lateinit mAdapter here; requestVideos runs only from the refresh listeners
        // and relies on it.
        mAdapter = MovieAdapter(videoList)
        movie_recycler.run {
            adapter = mAdapter
            layoutManager = mViewPagerLayoutManager
            // Opens at the item the caller passed as position.
            scrollToPosition(videoPosition)
        }
        mAdapter.imageBaseUrl = basePath
        mViewPagerLayoutManager.setOnViewPagerListener(object : OnViewPagerListener {
            override fun onPageSelected(position: Int, isBottom: Boolean) {
                // Stops repeated callbacks for the same page from restarting its video.
                if (currentPosition == position) {
                    return
                }
                playVisibleVideo()
                currentPosition = position
            }

            override fun onPageRelease(isBottom: Boolean, position: Int) {
                // Releases only when the page leaving is the one that was playing.
                if (currentPosition == position) {
                    Jzvd.releaseAllVideos()
                }
            }

            override fun onInitComplete() {
                playVisibleVideo()
            }

        })
    }

    private fun playVisibleVideo() {
        // There is no child when the list is empty or not yet laid out.
        if (movie_recycler.getChildAt(0) == null) {
            return
        }
        // Child 0 is taken as the visible page; the cast fails if that item's video_player is not
        // a JzvdStdTikTok.
        val jzvd = movie_recycler.getChildAt(0).findViewById<View>(R.id.video_player) as JzvdStdTikTok
        jzvd.startVideoAfterPreloading()
    }

    override fun onBackPressed() {
        // Jzvd gets the back press first, for example to leave full screen, and the activity
        // handles it only when Jzvd declines.
        if (Jzvd.backPress()) {
            return
        }
        super.onBackPressed()
    }

    override fun onResume() {
        super.onResume()
        movie_toolbar.setPadding(0, ScreenUtils.getStatusBarHeight(), 0, 0)
        // onPause released every video, so resuming starts the visible one again.
        playVisibleVideo()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's home arrow closes the screen.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        Jzvd.releaseAllVideos()
    }
}
