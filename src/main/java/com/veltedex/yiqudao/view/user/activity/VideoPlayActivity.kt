/*
 * Plays a list of videos as a vertical pager, one full page per item. initPlayList builds the
 * adapter from the injected list and visitPath, then scrolls to the injected position. It starts
 * the first attached child's player whenever a new page is selected or the pager reports empty.
 * initData releases all players when the view holding the current video leaves the window, unless
 * that video is full screen. Pausing the activity and releasing the playing page also stop
 * playback, and the back key goes to Jzvd first.
 */
package com.veltedex.yiqudao.view.user.activity

import android.view.MenuItem
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import cn.jzvd.Jzvd

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.veltedex.yiqudao.R
import com.veltedex.yiqudao.base.activity.BaseActivity
import com.veltedex.yiqudao.base.adapter.VideoPlayAdapter
import com.veltedex.yiqudao.base.widget.JzvdStdTikTok
import com.veltedex.yiqudao.base.widget.ViewPagerLayoutManager
import com.veltedex.yiqudao.entity.SecretFileEmpty

import kotlin.jvm.JvmField

import kotlinx.android.synthetic.main.activity_player.*

import unnamed.OnViewPagerListener

@Route(path = "/view/user/activity/path")
class VideoPlayActivity : BaseActivity() {

    /**
     * This is null when the injector had no serialization service, and it is passed to
     * VideoPlayAdapter as it is.
     */
    @Autowired(name = "data_list")
    @JvmField
    var dataList: MutableList<SecretFileEmpty.DataBean.VideoListBean>? = null

    @Autowired(name = "visitPath")
    @JvmField
    var visitPath: String? = ""

    @Autowired(name = "visitParam")
    @JvmField
    var visitParam: String? = null

    /**
     * This is the index of the tapped video, used for the initial scroll. It defaults to 0.
     */
    @Autowired(name = "position")
    @JvmField
    var position: Int = 0

    private val layoutId: Int = R.layout.activity_player
    private lateinit var mViewPagerLayoutManager: ViewPagerLayoutManager
    private lateinit var mAdapter: VideoPlayAdapter
    override fun getLayoutId(): Int = layoutId


    /**
     * initView wires the adapter and layout manager, while initData only adds the detach listener
     * to the same recycler.
     */
    override fun initView() = initPlayList()


    override fun initData() {
        movie_recycler.addOnChildAttachStateChangeListener(object :
            RecyclerView.OnChildAttachStateChangeListener {
            /**
             * 如若播放滑出屏幕外无法看到，直接releaseAllVideos()
             */
            override fun onChildViewDetachedFromWindow(view: View) {
                // Every item view must contain R.id.video_player. If one is missing, null is
                // assigned to a non-null Jzvd and the call throws.
                val jzvd: Jzvd = view.findViewById(R.id.video_player)
                // Players are released only if the detached view holds the URL now playing and
                // that player is not full screen, so a full-screen video keeps playing after its
                // row scrolls away.
                if (Jzvd.CURRENT_JZVD != null && jzvd.jzDataSource != null
                    && jzvd.jzDataSource.containsTheUrl(Jzvd.CURRENT_JZVD.jzDataSource.currentUrl)
                    && Jzvd.CURRENT_JZVD != null && Jzvd.CURRENT_JZVD.screen != Jzvd.SCREEN_FULLSCREEN) {
                    Jzvd.releaseAllVideos()
                }
            }

            override fun onChildViewAttachedToWindow(view: View) {

            }
        })
    }

    override fun onBackPressed() {
        // When Jzvd.backPress() returns true, the back press is consumed and the activity stays open.
        if (Jzvd.backPress()) return
        super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        // All players are released whenever the activity pauses, and nothing here restarts them on
        // resume.
        Jzvd.releaseAllVideos()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The home button finishes the activity, but super's result is still returned.
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * This starts at -1, so the first onPageSelected at any index of 0 or more differs from it and
     * starts playback.
     */
    private var currentPosition = -1


    private fun playVisibleVideo() {
        // Only child 0 of the recycler is played. When nothing is attached, the method returns and
        // does nothing.
        if (movie_recycler.getChildAt(0) == null) return
        movie_recycler.getChildAt(0).findViewById<JzvdStdTikTok>(R.id.video_player).startVideoAfterPreloading()
    }

    private fun initPlayList() {
        // The Jzvd Wi-Fi tip flag is set to already shown before any player is created.
        Jzvd.WIFI_TIP_DIALOG_SHOWED = true
        mViewPagerLayoutManager = ViewPagerLayoutManager(applicationContext, RecyclerView.VERTICAL)
        mAdapter = VideoPlayAdapter(dataList).apply {
            // A null visitPath, which happens when the extra is absent, becomes an empty prefix.
            urlPrefix = visitPath.orEmpty()
        }
        movie_recycler.apply {
            adapter = mAdapter
            layoutManager = mViewPagerLayoutManager
            // The list opens on the tapped item. For example, position 3 shows the fourth video.
            scrollToPosition(position)
        }
        mViewPagerLayoutManager.setOnViewPagerListener(object : OnViewPagerListener {
            override fun onPageSelected(position: Int, isNext: Boolean) {
                /**
                 * 当position相同，表面播放位置没有发生位移
                 */
                if (currentPosition == position) {
                    // Selecting page 2 twice in a row plays it only once, because the second call
                    // returns here.
                    return
                }
                playVisibleVideo()
                currentPosition = position
            }

            override fun onPageRelease(isNext: Boolean, position: Int) {
                // The players are released only when the page leaving is the one recorded as
                // playing.
                if (currentPosition == position) Jzvd.releaseAllVideos()
            }

            override fun onPageEmpty() {
                // When the pager reports no page, the first attached child is played.
                playVisibleVideo()
            }
        })

    }


}
