/*
 * Tests the video tab's feed against the test server: its rows, the full-screen player, paging,
 * loading more, and which viewers may act on a row. feed is the shared start: it signs in,
 * launches the app, switches to the video tab and waits until the visible recommended list has the
 * expected row count. openRow then taps a row and follows into the player. Blacklists are seeded
 * on the server before the feed loads.
 */
package com.veltedex.yiqudao

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import cn.jzvd.Jzvd
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.veltedex.yiqudao.view.main.chat.MovieActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ClipPagerTitleView
import org.robolectric.Shadows.shadowOf
import unnamed.Router

class VideoFeedTest : AppTest() {

    /** Signs in, starts the app and opens the video tab; returns its first list (推荐) once it has loaded. */
    private fun feed(phone: String, rows: Int): Pair<Activity, RecyclerView> {
        signIn(phone)
        val main = launchApp()
        main.findViewById<View>(R.id.main_tab_chat).performClick()
        idle()
        // The isShown filter skips any hidden view that has the same id.
        val list = allViews(main.window.decorView).first { it.id == R.id.recycler_recommend && it.isShown } as RecyclerView
        // The count must match exactly: phone 13900000003 sees two rows, 13900000001 sees one, and
        // 13900000004, who blocks both seeded owners, sees none.
        waitFor { list.adapter!!.itemCount == rows }
        return main to list
    }

    /** Taps a feed row and returns the full-screen player it opens, scrolled to that row. */
    private fun openRow(main: Activity, list: RecyclerView, position: Int): MovieActivity {
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        val movie = follow(main) as MovieActivity
        idle()
        return movie
    }

    /**
     * Child 0 of the player's list is taken as the row on screen.
     */
    private fun shownRow(movie: MovieActivity) = movie.findViewById<RecyclerView>(R.id.movie_recycler).getChildAt(0)

    @Test
    fun feedListsTheSeededVideosAndATapOpensThePlayerThere() {
        val (main, list) = feed("13900000003", 2)
        val movie = openRow(main, list, 1)
        assertEquals(1, movie.videoPosition)
        val row = shownRow(movie)
        // The row plays its video from the server's visit path, here seed/v10002a.mp4 for user
        // 10002.
        assertEquals(server!!.visitPath() + "seed/v10002a.mp4", row.findViewById<Jzvd>(R.id.video_player).jzDataSource.currentUrl)
        row.findViewById<View>(R.id.movieUserName).performClick()
        idle()
        val next = shadowOf(app).nextStartedActivity
        assertEquals("com.veltedex.yiqudao.view.user.UserInformationActivity", next.component!!.className)
        assertEquals("10002", next.getStringExtra("user_id"))
    }

    @Test
    fun afterASwipeTheFirstTitleBringsItsPageBack() {
        val (main, _) = feed("13900000003", 2)
        val pager = main.findViewById<ViewPager>(R.id.view_pager_chat)
        pager.currentItem = 1 // a swipe to 活跃
        idle()
        // Tapping the 推荐 title must bring the pager back to page 0.
        allViews(main.window.decorView).first { it is ClipPagerTitleView && it.text == "推荐" && it.isShown }.performClick()
        assertEquals(0, pager.currentItem)
    }

    @Test
    fun aShortPageEndsLoadingMore() {
        val (main, _) = feed("13900000003", 2)
        val layout = allViews(main.window.decorView).first { it.id == R.id.recommend_refresh && it.isShown } as SmartRefreshLayout
        // After one load-more on the two-row page, the layout must refuse to load again.
        pull(layout, layout::autoLoadMore)
        assertFalse(layout.autoLoadMore()) // no more to load
    }

    @Test
    fun aWomanViewingTheFeedGetsNoProfileOrCallButtons() {
        val (main, list) = feed("13900000001", 1)
        val row = shownRow(openRow(main, list, 0))
        // For a female viewer, none of these four row views gets a click listener.
        listOf(R.id.movieUserName, R.id.userIcon, R.id.movieMessage, R.id.audio)
            .forEach { assertFalse(row.findViewById<View>(it).hasOnClickListeners()) }
    }

    @Test
    fun blacklistedUsersLeaveTheFeed() {
        // The change is made under the db lock so it does not overlap the server's own access.
        // 10004 blocks both seeded video owners, so the feed ends empty.
        synchronized(server!!.db) { server!!.db.blacklist["10004"] = linkedSetOf("10001", "10002") }
        val (main, _) = feed("13900000004", 0)
        waitFor { allViews(main.window.decorView).any { it.id == R.id.empty_view && it.isShown } }
    }

    @Test
    fun theCommonVideoScreenPlaysTheGivenUrl() {
        val url = server!!.visitPath() + "seed/v10001a.mp4"
        // The route carries the URL under video_path, and the screen must play it unchanged.
        Router.getInstance().build("/home/common/video").withString("video_path", url).navigation()
        val next = shadowOf(app).nextStartedActivity
        val screen = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
        val player = screen.findViewById<Jzvd>(R.id.jz_video)
        assertEquals(url, player.jzDataSource.currentUrl)
    }
}
