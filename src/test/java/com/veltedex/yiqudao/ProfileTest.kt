/*
 * Drives the profile, report, album and video screens under Robolectric against a test server
 * whose in-memory db the assertions read back. Each test signs in a seed user, opens a route
 * through Router with a "user_id" extra, and turns the recorded intent into a live activity with
 * openFor. Replies arrive asynchronously, so checks wait on UI text or server state rather than
 * asserting at once. signedIn has to run before a screen is opened, so start-up data is in place
 * when the screen builds its views.
 */
package com.veltedex.yiqudao

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import cn.jzvd.Jzvd
import com.veltedex.yiqudao.view.user.activity.VideoPlayActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.MineRoutes
import server.ProfileRoutes
import unnamed.FeatureSwitchHelper
import unnamed.Router

class ProfileTest : AppTest() {

    /** Signs in as the seed user and waits for the start-up data (the feature switch). */
    private fun signedIn(phone: String) {
        signIn(phone)
        // Polls until the "switch" key reads true, so a seed whose switch is false keeps this wait
        // from passing.
        waitFor { FeatureSwitchHelper.getInstance().getBoolean("switch") }
    }

    /** Opens a route with a "user_id" extra as the app does and returns the screen that shows. */
    private fun openFor(path: String, userId: String): Activity {
        // Under Robolectric, navigation only records the started intent and does not launch the
        // activity.
        Router.getInstance().build(path).withString("user_id", userId).navigation()
        // Runs the main looper so the navigation has posted its intent before it is read.
        idle()
        // nextStartedActivity also removes the intent, so a later read sees the one started after
        // it.
        val next = shadowOf(app).nextStartedActivity
        // Builds the class named by the intent's component with that same intent, so the "user_id"
        // extra reaches the screen; setup takes it through create, start, resume and visible.
        return Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
    }

    /**
     * A filled name field means the user-detail reply has been bound to the screen.
     */
    private fun profile(userId: String) = openFor("/main/user/information", userId).also { screen ->
        waitFor { screen.findViewById<TextView>(R.id.user_information_name).text.isNotEmpty() }
    }

    private fun clickItem(recycler: RecyclerView, position: Int) {
        // Lets the adapter lay out its rows first; findViewHolderForAdapterPosition returns null
        // for an unbound position, and the !! then fails at once.
        idle()
        recycler.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        // Runs whatever the click handler posted before the caller asserts.
        idle()
    }

    /**
     * The id of the resource the drawable was created from; the follow tests read the follow state
     * from this value.
     */
    private fun iconOf(view: ImageView) = shadowOf(view.drawable).createdFromResId

    @Test
    fun profileShowsNameLabelsAndPhotosAndRecordsTheVisit() {
        signedIn("13900000003")
        val screen = profile("10001")
        // The album loads separately from the name, so this waits for both seed photos.
        waitFor { screen.findViewById<RecyclerView>(R.id.recycler_album).adapter!!.itemCount == 2 }
        val texts = visibleTexts(screen)
        // containsAll ignores order and any other visible text.
        assertTrue(texts.containsAll(listOf("小雨", "温柔", "爱笑", "旅行")))
        assertEquals(1, screen.findViewById<RecyclerView>(R.id.recycler_video).adapter!!.itemCount)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.user_information_hi).visibility) // a woman's profile
        // The visit is stored under the visited user's id, with the visitor's id in its list.
        waitFor { server!!.db.visitors["10001"]?.contains("10003") == true }
    }

    @Test
    fun aNewlyRegisteredUsersProfileLoadsWithItsUnsetFields() {
        // Registers with only a phone, a nickname and "0", leaving job, height and marriage unset.
        val userId = register("13900000099", "小溪", "0")
        signedIn("13900000003")
        val screen = profile(userId)
        waitFor { screen.findViewById<TextView>(R.id.user_info_job_text).text.contains("保密") }
        // With no height set, nothing stands between the label's colon and the unit.
        assertTrue(screen.findViewById<TextView>(R.id.user_info_height_text).text.endsWith("：cm"))
        assertEquals("情感：保密", screen.findViewById<TextView>(R.id.user_info_marriage_text).text.toString())
    }

    @Test
    fun followThenUnfollowChangesTheIconAndTheServerList() {
        signedIn("13900000003")
        val screen = profile("10002")
        val focus = screen.findViewById<ImageView>(R.id.user_information_focus)
        // The icon has to start at one resource id, move to the other after a click, then move
        // back after a second click.
        assertEquals(2131689506, iconOf(focus))
        focus.performClick()
        waitFor { iconOf(focus) == 2131689505 }
        // follows is keyed by the follower, so "10003" lists whom the signed-in user follows.
        assertTrue(server!!.db.follows["10003"]!!.contains("10002"))
        focus.performClick()
        waitFor { iconOf(focus) == 2131689506 }
        assertFalse(server!!.db.follows["10003"]!!.contains("10002"))
    }

    @Test
    fun blacklistFromTheMoreMenu() {
        signedIn("13900000003")
        val screen = profile("10002")
        screen.findViewById<View>(R.id.user_in_more).performClick()
        val menu = shadowOf(app).latestPopupWindow
        // Finds the menu entry by its text, not by a view id.
        allViews(menu.contentView).first { it is TextView && it.text == "拉黑" }.performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "已将用户放入黑名单" }
        idle()
        // Idles first, then checks that closing the menu did not cancel the toast.
        assertFalse(shadowOf(ShadowToast.getLatestToast()).isCancelled)
        assertTrue(server!!.db.blacklist["10003"]!!.contains("10002"))
    }

    @Test
    fun reportNeedsATypeAndText() {
        signedIn("13900000003")
        val screen = openFor("/main/friend/report", "10001")
        val types = screen.findViewById<RecyclerView>(R.id.list_add_report)
        waitFor { types.adapter!!.itemCount == 6 }
        val content = screen.findViewById<TextView>(R.id.content_question_report)
        val submit = screen.findViewById<View>(R.id.submit_report)
        assertFalse(submit.isEnabled) // type 1 (其他) is selected and there is no text
        // Any type other than the one at position 0 enables submit with no text typed.
        clickItem(types, 2)
        assertTrue(submit.isEnabled)
        // Position 0 is the type that needs text, so choosing it again disables submit until
        // content is typed.
        clickItem(types, 0)
        assertFalse(submit.isEnabled)
        content.text = "资料是假的"
        assertTrue(submit.isEnabled)
        submit.performClick()
        // A successful report finishes the screen.
        waitFor { screen.isFinishing }
        val report = ProfileRoutes.of(server).reports.single()
        // reportTypeId 1 comes from position 0, the last type picked.
        assertEquals(listOf("10003", "10001", "资料是假的", 1), listOf(report.userId, report.dUserId, report.content, report.reportTypeId))
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun withNoReportTypesLoadedTextCanBeTypedAndNothingIsSent() {
        signedIn("13900000003")
        // Both type-list routes fail, so the screen has no report types at all.
        server!!.failing.addAll(listOf("/app/api/report/typeListV2", "/app/api/report/typeList"))
        val screen = openFor("/main/friend/report", "10001")
        waitFor { ShadowToast.getTextOfLatestToast() == "请求出错" }
        // Counts stored reports now, so the check below compares against this count and not
        // against zero.
        val sent = ProfileRoutes.of(server).reports.size
        val content = screen.findViewById<TextView>(R.id.content_question_report)
        content.text = "资料是假的"
        // Leaves the content empty, so with no type selected there is nothing to submit.
        content.text = "" // erased again
        screen.findViewById<View>(R.id.submit_report).performClick()
        idle()
        assertFalse(screen.isFinishing)
        // The tap neither closed the screen nor stored a report.
        assertEquals(sent, ProfileRoutes.of(server).reports.size)
    }

    @Test
    fun sayHiSendsAGreetingOnce() {
        signedIn("13900000001")
        val screen = profile("10004")
        val hi = screen.findViewById<View>(R.id.user_information_hi)
        assertTrue(hi.isShown)
        hi.performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "打招呼成功" }
        // User 10001 has no greetings of her own, so the server's fixed GREETING is sent, stored
        // as "sender:text".
        assertEquals(listOf("10001:" + ProfileRoutes.GREETING), ChatSteps.history("10004", "10001"))
        hi.performClick()
        // A second tap to the same user is refused with a toast.
        waitFor { ShadowToast.getTextOfLatestToast() == "已经打过招呼了" }
        // A sender with text greetings of her own sends one of them.
        MineRoutes.of(server).talks.add(MineRoutes.Talk().apply { userId = "10002"; talkType = 1; content = "晚上好呀" })
        signedIn("13900000002")
        profile("10004").findViewById<View>(R.id.user_information_hi).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "打招呼成功" }
        assertEquals(listOf("10002:晚上好呀"), ChatSteps.history("10004", "10002"))
    }

    @Test
    fun ownProfileHidesFollowBottomBarAndMenu() {
        signedIn("13900000003")
        val screen = profile("10003")
        listOf(R.id.user_information_focus, R.id.user_info_bottom_bar, R.id.user_in_more)
            .forEach { assertEquals(View.GONE, screen.findViewById<View>(it).visibility) }
    }

    @Test
    fun switchOffHidesGiftsAndTheChatBar() {
        signedIn("13900000003")
        // Turned off after signedIn's wait and before the profile opens, so the screen builds with
        // it off.
        FeatureSwitchHelper.getInstance().update(mapOf("switch" to false))
        val screen = profile("10001")
        assertEquals(View.GONE, screen.findViewById<View>(R.id.button_gift_user_info).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.user_info_bottom_bar).visibility)
        // The closure bar takes the chat bar's place.
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.user_info_bottom_bar_closure).visibility)
    }

    @Test
    fun albumOpensThePreviewAtTheTappedPhoto() {
        signedIn("13900000003")
        val screen = openFor("/main/user/album", "10001")
        val grid = screen.findViewById<RecyclerView>(R.id.album_recycler)
        waitFor { grid.adapter!!.itemCount == 2 }
        clickItem(grid, 1)
        val preview = ShadowDialog.getLatestDialog()
        assertTrue(preview.isShowing)
        // The pager opens on page 1, the same as the tapped position.
        assertEquals(1, (preview.window!!.decorView.let { allViews(it) }.first { it is ViewPager } as ViewPager).currentItem)
    }

    @Test
    fun videosOpenTheVerticalPlayerOnTheTappedVideo() {
        signedIn("13900000003")
        val screen = openFor("/main/user/video", "10001")
        val grid = screen.findViewById<RecyclerView>(R.id.album_recycler)
        waitFor { grid.adapter!!.itemCount == 1 }
        clickItem(grid, 0)
        // Turns the intent that screen started into the next live activity.
        val player = follow(screen)
        assertTrue(player is VideoPlayActivity)
        idle()
        // The player list's first child holds the tapped video.
        val jzvd = player.findViewById<RecyclerView>(R.id.movie_recycler).getChildAt(0).findViewById<Jzvd>(R.id.video_player)
        // The player URL is the server's visitPath followed by the seed file path.
        assertEquals(server!!.visitPath() + "seed/v10001a.mp4", jzvd.jzDataSource.currentUrl)
    }
}
