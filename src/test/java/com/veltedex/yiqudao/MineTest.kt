/*
 * Drives the Mine tab and the screens it opens through Robolectric against the test server. A
 * companion of helpers, which GreetingTest also imports, does the setup and the taps. signIn
 * stores a server token and a minimal user record. tap moves the clock and clears the picker's
 * click guard before every click. opened and route start the screen the app asked for, and
 * giveBack hands a finished screen's result to its opener. Files to upload are written to the
 * cache and handed to the picker's static result listener by pick. Server data is set straight in
 * the db before the app reads it.
 */
package com.veltedex.yiqudao

import android.app.Activity
import android.media.MediaFormat
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.contrarywind.view.WheelView
import com.google.gson.Gson
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.tools.DoubleUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.veltedex.yiqudao.base.adapter.ChatViewPagerAdapter
import com.veltedex.yiqudao.base.widget.InformationListItem
import com.veltedex.yiqudao.entity.ListUserEntity
import com.veltedex.yiqudao.entity.UserEntity
import com.veltedex.yiqudao.view.main.mine.information.AddLabelActivity
import com.veltedex.yiqudao.view.main.mine.verify.BeautyVerifyActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import unnamed.FeatureSwitchHelper
import unnamed.Router
import unnamed.UserManager
import java.io.File
import java.time.Duration

/**
 * The Mine tab and the screens it opens: overview and counts, do-not-disturb, friends lists, profile
 * edits, verification and call price, photos and videos. Seed users: 10001 小雨 (verified, price 30, one
 * video), 10002 晴天 (not verified, one photo), 10004 老王 (a man).
 */
class MineTest : AppTest() {

    /**
     * Each helper takes the test, to reach its application and its idle and waitFor.
     */
    companion object {
        /** The app signed in as a seed user, as a sign-in answer leaves it, once the start-up data is in. */
        fun signIn(test: AppTest, userId: String) {
            val user = server!!.user(userId)
            // The token comes from the test server, so the app's requests are accepted as this
            // user.
            UserManager.instance.token = server!!.signIn(userId)
            // The record is made by a JSON round trip from a map, so only id, name and sex are
            // set, nested under userInfo.
            UserManager.instance.saveUserData(Gson().fromJson(Gson().toJson(mapOf("userInfo" to
                mapOf("userId" to userId, "userName" to user.userName, "sex" to user.sex))), UserEntity.DataBean::class.java))
            test.waitFor { FeatureSwitchHelper.getInstance().getBoolean("switch") }
        }

        /**
         * A tap as a user makes it, well after the last one (the screens drop taps within half a second,
         * the picture picker drops an opening within 0.8 s of the last by the real clock).
         */
        fun tap(test: AppTest, view: View) {
            // A second on the shadow clock gets past the screens' half-second tap guard.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
            // The picker's guard goes by the real clock, so its static lastClickTime is reset to 0
            // by reflection instead.
            DoubleUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0)
            view.performClick()
            // idle runs the work the click queued before the caller checks anything.
            test.idle()
        }

        fun tapRow(test: AppTest, list: RecyclerView, position: Int) {
            // Idling first lets the list lay out the row; a row off screen has no holder, and the
            // !! then throws.
            test.idle()
            tap(test, list.findViewHolderForAdapterPosition(position)!!.itemView)
        }

        /** Taps the text shown in the dialog on top (the row or button holding it). */
        fun tapInDialog(test: AppTest, text: String) {
            test.idle()
            // Searches the whole view tree of the latest dialog for a TextView with exactly this
            // text.
            var view: View = views(ShadowDialog.getLatestDialog().window!!.decorView).first { it is TextView && it.text.toString() == text }
            // Climbs to the nearest ancestor with a click listener, because the text view inside a
            // row often has none.
            while (!view.hasOnClickListeners()) view = view.parent as View
            tap(test, view)
        }

        /**
         * Depth first, each root before its children, so first finds the outermost match in layout
         * order.
         */
        fun views(root: View): List<View> =
            listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else emptyList()

        /** Starts the screen the app opened last, as the system does; the controller drives it further. */
        fun opened(test: AppTest): ActivityController<Activity> {
            // Idling first lets the app's start request be recorded.
            test.idle()
            // nextStartedActivity takes the intent off the queue, so each started screen is opened
            // only once.
            val intent = shadowOf(test.app).nextStartedActivity
            @Suppress("UNCHECKED_CAST")
            return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()
        }

        /** Hands the result of a closed screen back to the one that opened it for a result. */
        fun giveBack(test: AppTest, child: Activity, parent: Activity) {
            // receiveResult matches the child's intent with the parent's pending request, so the
            // child must have been started for a result from this parent.
            shadowOf(parent).receiveResult(child.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
            test.idle()
        }

        /** The app's screen opened by a route, as a tap on an entry opens it. */
        fun route(test: AppTest, path: String): ActivityController<Activity> {
            // The router only starts the activity, which Robolectric records; opened then builds
            // and starts it.
            Router.getInstance().build(path).navigation()
            return opened(test)
        }
    }

    private fun tap(view: View) = tap(this, view)

    private fun texts(screen: Activity) = visibleTexts(screen)

    /** The app from its start, signed in, on the Mine tab once the own profile has loaded. */
    private fun mine(userId: String): Activity {
        signIn(this, userId)
        val main = launchApp()
        tap(main.findViewById(R.id.main_tab_mine))
        // A non-empty nickname means the own profile has loaded.
        waitFor { main.findViewById<TextView>(R.id.mine_nickname).text.isNotEmpty() }
        return main
    }

    /**
     * Every Mine row is an item view whose value shows in its tail_text.
     */
    private fun tail(screen: Activity, row: Int) = screen.findViewById<View>(row).findViewById<TextView>(R.id.tail_text).text.toString()

    private fun follows(from: String, vararg to: String) = synchronized(server!!.db) {
        // getOrPut creates the user's follow set on first use, and insertion order is kept.
        server!!.db.follows.getOrPut(from) { LinkedHashSet() }.addAll(to)
    }

    /** A file the gallery or camera hands back; a clip is known to the media extractor as a short video. */
    private fun picked(name: String, video: Boolean = false): LocalMedia {
        // 2048 bytes, each the low byte of its index; the album test checks that the server stored
        // 2048 bytes.
        val file = File(app.cacheDir, name).apply { writeBytes(ByteArray(2048) { it.toByte() }) }
        // Only clips are registered with ShadowMediaExtractor as a 320x240 video/avc track. An
        // .mp4 picked without it, like notes.mp4, is not known as a video, and its compression
        // fails.
        if (video) ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.absolutePath), MediaFormat.createVideoFormat("video/avc", 320, 240), ByteArray(4096))
        return LocalMedia().apply {
            path = file.absolutePath
            realPath = file.absolutePath
        }
    }

    /** The picker (a PictureSelector screen) returns the files, as when the user picks them there. */
    private fun pick(vararg media: LocalMedia) {
        idle()
        // Takes the picker's start intent off the queue, so opened does not start the picker
        // screen later.
        shadowOf(app).nextStartedActivity
        // The result goes straight to the picker's static listener.
        PictureSelectionConfig.listener.onResult(media.toMutableList())
        idle()
    }

    @Test
    fun mineShowsTheOwnProfileCountsAndBalance() {
        follows("10001", "10002")
        follows("10003", "10002")
        follows("10002", "10001")
        // For 10002 this gives 1 friend (the mutual 10001), 1 follow, 2 fans (10001 and 10003) and
        // 1 visitor (10004), as asserted below.
        synchronized(server!!.db) { server!!.db.visitors.getOrPut("10002") { LinkedHashSet() }.add("10004") }
        server!!.credit("10002", 88)
        val main = mine("10002")
        // The credit of 88 shows in the wallet row.
        waitFor { tail(main, R.id.mine_item_wallet) == "88桔子" }
        waitFor { texts(main).containsAll(listOf("晴天", "ID：10002", "我的钱包", "真人认证", "勿扰模式", "去认证")) } // the status comes on its own
        assertEquals(listOf("1", "1", "2", "1"), listOf(R.id.mine_friend, R.id.mine_follow, R.id.mine_fan, R.id.mine_visitor)
            .map { main.findViewById<View>(it).findViewById<TextView>(R.id.relationship_item_num).text.toString() })
        assertEquals(listOf("好友", "关注", "粉丝", "访客"), listOf(R.id.mine_friend, R.id.mine_follow, R.id.mine_fan, R.id.mine_visitor)
            .map { main.findViewById<View>(it).findViewById<TextView>(R.id.relationship_item_name).text.toString() })
    }

    @Test
    fun theFansEntryOpensTheFansListAndVisitorsAreATabAway() {
        follows("10001", "10002")
        follows("10003", "10002")
        synchronized(server!!.db) { server!!.db.visitors.getOrPut("10002") { LinkedHashSet() }.add("10004") }
        val main = mine("10002")
        tap(main.findViewById(R.id.mine_fan))
        val friends = opened(this).get()
        waitFor { texts(friends).containsAll(listOf("粉丝", "小雨", "阿杰")) }
        val visitors = views(friends.findViewById(R.id.magic_indicator_friend)).first { it is TextView && it.text == "访客" }
        tap(visitors)
        val pager = friends.findViewById<ViewPager>(R.id.view_pager_friend)
        // The visitors tab is index 3 of the friends pager.
        assertEquals(3, pager.currentItem)
        waitFor { texts(friends).any { it.startsWith("老王") } } // another test may rename 老王
        pager.currentItem = 2 // a swipe back to the fans, then a tap on the visitors tab
        tap(visitors)
        // Setting the page by hand and then tapping the tab must still land on 3.
        assertEquals(3, pager.currentItem)
    }

    @Test
    fun aFollowTapOnTheSecondPageListsEachUserOnce() {
        // Registers 21 users, phones 13700000001 to 13700000021 and names 关注1 to 关注21, all
        // followed by 10004.
        follows("10004", *(1..21).map { register("1370000%04d".format(it), "关注$it", "0") }.toTypedArray())
        val main = mine("10004")
        tap(main.findViewById(R.id.mine_follow))
        val friends = opened(this).get()
        // The follow list is fragment 1 of the friends pager's adapter.
        val page = (friends.findViewById<ViewPager>(R.id.view_pager_friend).adapter as ChatViewPagerAdapter).fragments[1].requireView()
        val list = page.findViewById<RecyclerView>(R.id.list_my_friend)
        fun names() = (list.adapter as BaseQuickAdapter<*, *>).data.map { (it as ListUserEntity.Data.UserList).userName }
        waitFor { names().size == 20 }
        page.findViewById<SmartRefreshLayout>(R.id.refresh_my_friend).let { pull(it, it::autoLoadMore) }
        // 20 rows on the first page, 21 after a load-more.
        assertEquals(21, names().size)
        // The follow button on the first row changes the list, which reloads; after it, no name
        // may appear twice.
        tap(list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById(R.id.my_follow_item_follow))
        waitFor { names().size != 21 }
        assertEquals(names().distinct(), names())
    }

    @Test
    fun doNotDisturbSwitchesTheServerFlagBothWays() {
        val main = mine("10001")
        // The switch is the tail_switch image of the do-not-disturb row.
        val switch = main.findViewById<View>(R.id.mine_item_disturb).findViewById<android.widget.ImageView>(R.id.tail_switch)
        tap(switch)
        waitFor { server!!.user("10001").disturbFlag == "1" }
        waitFor { shadowOf(switch.drawable).createdFromResId == R.mipmap.ic_disturb }
        tap(switch)
        waitFor { server!!.user("10001").disturbFlag == "0" }
        // disturbFlag "1" shows ic_disturb and "0" shows ic_not_disturb, each drawn only after the
        // server change.
        waitFor { shadowOf(switch.drawable).createdFromResId == R.mipmap.ic_not_disturb }
        // With the request failing, the wait closes and the error shows; the switch stays off.
        forgetAnswers()
        server!!.failing.add("/app/api/mine/updateDisturbFlag")
        tap(switch)
        waitFor { ShadowToast.getTextOfLatestToast() == "请求出错" }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(R.mipmap.ic_not_disturb, shadowOf(switch.drawable).createdFromResId)
    }

    @Test
    fun anEditedNicknameShowsOnTheServerAndOnMine() {
        val main = mine("10004")
        // A man's Mine has no album, video, verification or greeting entries.
        assertTrue(listOf(R.id.mine_item_album, R.id.mine_item_video, R.id.mine_item_authentication, R.id.mine_item_hi)
            .all { main.findViewById<View>(it).visibility == View.GONE })
        // A man's edit screen still opens from the edit button.
        tap(main.findViewById(R.id.mine_edit))
        val edit = opened(this).get()
        // The nickname row is filled once the profile has loaded.
        waitFor { tail(edit, R.id.nickname_edit_information) == "老王" }
        assertTrue(texts(edit).containsAll(listOf("昵称", "性别", "男", "身高", "172", "cm")))
        tap(edit.findViewById(R.id.nickname_edit_information))
        // The nickname dialog's input is its first EditText.
        views(ShadowDialog.getLatestDialog().window!!.decorView).filterIsInstance<EditText>().first().setText("老王头")
        tapInDialog(this, "确定")
        waitFor { server!!.user("10004").userName == "老王头" }
        waitFor { ShadowToast.getTextOfLatestToast() == "修改成功" }
        // The city on the server is still 北京 after the nickname edit.
        assertEquals("北京", server!!.user("10004").city)
        // A fresh launch shows the new name loaded from the server.
        val again = mine("10004")
        assertEquals("老王头", again.findViewById<TextView>(R.id.mine_nickname).text.toString())
    }

    @Test
    fun aReservedOrEmptyNicknameIsRefused() {
        signIn(this, "10004")
        val edit = route(this, "/home/main/edit_information").get()
        waitFor { tail(edit, R.id.nickname_edit_information).isNotEmpty() }
        val before = server!!.user("10004").userName
        // Runs twice: the reserved name, then an empty one.
        for (name in listOf("系统消息", "")) {
            tap(edit.findViewById(R.id.nickname_edit_information))
            views(ShadowDialog.getLatestDialog().window!!.decorView).filterIsInstance<EditText>().first().setText(name)
            tapInDialog(this, "确定")
            waitFor { ShadowToast.getTextOfLatestToast() == if (name.isEmpty()) "昵称不能为空" else "不能使用名称\"系统消息\"！" }
            // No wait dialog stays; the app refuses the reserved name itself and shows the saved one again.
            assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })
            // The empty name leaves the row empty, while the reserved name brings the saved one
            // back.
            waitFor { tail(edit, R.id.nickname_edit_information) == if (name.isEmpty()) "" else before }
        }
        // Neither attempt changed the name on the server.
        assertEquals(before, server!!.user("10004").userName)
    }

    @Test
    fun aLabelPickedOnTheLabelScreenIsSaved() {
        signIn(this, "10004")
        val edit = route(this, "/home/main/edit_information").get()
        // The saved label 美食 shows first.
        waitFor { tail(edit, R.id.label_edit_information) == "美食" }
        tap(edit.findViewById<InformationListItem>(R.id.label_edit_information))
        val labels = opened(this).get() as AddLabelActivity
        // One of four labels is chosen at the start.
        waitFor { labels.findViewById<TextView>(R.id.count_add_label).text == "已选1/4" }
        tap(views(labels.findViewById(R.id.list_add_label)).first { it is TextView && it.text == "旅行" })
        assertEquals("已选2/4", labels.findViewById<TextView>(R.id.count_add_label).text.toString())
        labels.onBackPressed()
        // Back finishes the label screen with its result, which giveBack delivers; the edit screen
        // then saves the two labels joined by a comma.
        giveBack(this, labels, edit)
        waitFor { server!!.user("10004").label == "美食,旅行" }
        assertEquals("美食,旅行", tail(edit, R.id.label_edit_information))
    }

    @Test
    fun aFailedLoadKeepsTheSavedProfile() {
        signIn(this, "10004")
        val saved = server!!.user("10004").label
        server!!.failing.add("/app/api/info/userInfoV2")
        val failed = route(this, "/home/main/edit_information").get()
        // When the profile load fails, the edit screen closes itself with an error toast.
        waitFor { failed.isFinishing }
        assertEquals("请求出错", ShadowToast.getTextOfLatestToast())
        server!!.failing.clear()
        val edit = route(this, "/home/main/edit_information").get()
        waitFor { tail(edit, R.id.label_edit_information) == saved }
        // The label list request fails, so the label screen closes; its returned result must leave
        // the label unchanged.
        server!!.failing.add("/app/api/info/labelList")
        tap(edit.findViewById<InformationListItem>(R.id.label_edit_information))
        val labels = opened(this).get()
        waitFor { labels.isFinishing }
        giveBack(this, labels, edit)
        // The shown label and the stored label both still equal the saved one.
        assertEquals(listOf(saved, saved), listOf(tail(edit, R.id.label_edit_information), server!!.user("10004").label))
    }

    @Test
    fun anUploadedPhotoShowsInTheAlbum() {
        val main = mine("10002")
        tap(main.findViewById(R.id.mine_item_album))
        val album = opened(this).get()
        val grid = album.findViewById<RecyclerView>(R.id.list_my_album)
        // The grid's count matches the server's photo count once loaded.
        waitFor { grid.adapter!!.itemCount == server!!.user("10002").photos.size }
        val before = grid.adapter!!.itemCount
        tap(album.findViewById(R.id.add_my_album))
        val upload = opened(this).get()
        tap(upload.findViewById(R.id.button_upload_photo))
        // An upload with nothing chosen is refused with a toast.
        assertEquals("请先选择上传的图片！", ShadowToast.getTextOfLatestToast())
        // Row 0 is the add cell, whose dialog offers 从相册选择.
        tapRow(this, upload.findViewById(R.id.list_upload_photo), 0)
        tapInDialog(this, "从相册选择")
        pick(picked("photo.png"))
        tap(upload.findViewById(R.id.button_upload_photo))
        waitFor { upload.isFinishing }
        giveBack(this, upload, album)
        waitFor { grid.adapter!!.itemCount == before + 1 }
        val key = server!!.user("10002").photos.last().filePath
        // The last photo's filePath names the stored file, whose 2048 bytes are the ones picked
        // wrote.
        assertEquals(2048, server!!.file(key).size)
    }

    @Test
    fun aPhotoWhoseUploadFailedStaysAndIsUploadedOnTheRetry() {
        signIn(this, "10002")
        val before = server!!.user("10002").photos.size
        val upload = route(this, "/home/main/my_album/upload").get()
        val grid = upload.findViewById<RecyclerView>(R.id.list_upload_photo)
        tapRow(this, grid, 0)
        tapInDialog(this, "从相册选择")
        pick(picked("again.png"))
        server!!.failing.add("/app/api/file/upload")
        tap(upload.findViewById(R.id.button_upload_photo))
        // A failed upload shows 上传失败 on the screen and keeps the photo for the retry.
        waitFor { texts(upload).contains("上传失败") }
        assertEquals(2, grid.adapter!!.itemCount) // the add cell and the photo
        server!!.failing.clear()
        tap(upload.findViewById(R.id.button_upload_photo))
        waitFor { upload.isFinishing }
        // The retry added exactly one photo.
        assertEquals(before + 1, server!!.user("10002").photos.size)
    }

    @Test
    fun aVideoIsUploadedAndDeleted() {
        signIn(this, "10001")
        val mine = route(this, "/home/main/my_video").get()
        val grid = mine.findViewById<RecyclerView>(R.id.list_my_video)
        // 10001 starts with one seed video.
        waitFor { grid.adapter!!.itemCount == 1 }
        tap(mine.findViewById(R.id.add_my_video))
        val upload = opened(this).get()
        tapRow(this, upload.findViewById(R.id.list_upload_video), 0)
        pick(picked("clip.mp4", video = true))
        tap(upload.findViewById(R.id.button_upload_video))
        waitFor { upload.isFinishing }
        giveBack(this, upload, mine)
        waitFor { grid.adapter!!.itemCount == 2 }
        // Uploaded videos are stored under public/video/.
        assertTrue(server!!.user("10001").videos.last().filePath.startsWith("public/video/"))
        // Row 1 is the new video, whose dialog offers 删除.
        tapRow(this, grid, 1)
        tapInDialog(this, "删除")
        waitFor { server!!.user("10001").videos.size == 1 }
        assertEquals(1, grid.adapter!!.itemCount)
    }

    @Test
    fun aVideoThatFailsToCompressOrUploadKeepsTheScreenOpen() {
        signIn(this, "10001")
        val before = server!!.user("10001").videos.size
        // Two cases. A file the extractor does not know fails compression; a known clip compresses
        // but its upload fails. Each must end with a toast, no wait dialog and the screen still
        // open.
        for ((media, message) in listOf(picked("notes.mp4") to "视频压缩失败，请更换视频源！", picked("clip2.mp4", video = true) to "请求出错")) {
            if (message == "请求出错") server!!.failing.add("/app/api/file/upload")
            val upload = route(this, "/home/main/my_video/upload").get()
            tapRow(this, upload.findViewById(R.id.list_upload_video), 0)
            pick(media)
            tap(upload.findViewById(R.id.button_upload_video))
            waitFor { ShadowToast.getTextOfLatestToast() == message }
            assertFalse(ShadowDialog.getLatestDialog().isShowing)
            assertFalse(upload.isFinishing)
        }
        // Neither case added a video on the server.
        assertEquals(before, server!!.user("10001").videos.size)
    }

    @Test
    fun aRecordedVideoGoesToReview() {
        val main = mine("10002")
        // Greetings need verification first: the entry opens verification with a prompt.
        tap(main.findViewById(R.id.mine_item_hi))
        // 10002 is not verified, so the greetings entry is refused and opens verification instead.
        assertEquals("请先完成真人认证", ShadowToast.getTextOfLatestToast())
        val verify = opened(this).get() as BeautyVerifyActivity
        waitFor { verify.findViewById<View>(R.id.verify_submit).hasOnClickListeners() } // once the status is in
        tap(verify.findViewById(R.id.verify_submit))
        // Submitting before a video is picked is refused with a toast.
        assertEquals("请先录制视频", ShadowToast.getTextOfLatestToast())
        tap(verify.findViewById(R.id.verify_upload_layout))
        pick(picked("face.mp4", video = true))
        tap(verify.findViewById(R.id.verify_submit))
        waitFor { verify.isFinishing }
        // A successful upload closes the verification screen with a toast.
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast())
        val status = route(this, "/home/main/my_verify").get().findViewById<TextView>(R.id.certification_status_text)
        // The verify screen now shows the status 审核中.
        waitFor { status.text == "审核中" }
        val again = mine("10002")
        // The Mine row of a fresh launch shows the same status.
        waitFor { tail(again, R.id.mine_item_authentication) == "审核中" }
    }

    @Test
    fun aVerifiedUserChangesHerCallPrice() {
        signIn(this, "10001")
        val verify = route(this, "/home/main/my_verify").get()
        waitFor { texts(verify).containsAll(listOf("认证通过", "30桔子/分钟")) }
        waitFor {
            // The tap is repeated inside the wait until a dialog shows, since the price row
            // responds only once the screen has its data.
            tap(verify.findViewById(R.id.container_chat_price_verify))
            ShadowDialog.getLatestDialog()?.isShowing == true
        }
        val dialog = ShadowDialog.getLatestDialog().window!!.decorView
        // Choosing wheel item 4 gives the 50 checked below.
        views(dialog).filterIsInstance<WheelView>().first().currentItem = 4
        tap(dialog.findViewById(R.id.pickerview_submit))
        // The screen shows the new price before the server has it.
        assertEquals("50桔子/分钟", verify.findViewById<TextView>(R.id.chat_price_verify).text.toString())
        // The server's chre value becomes "50".
        waitFor { server!!.user("10001").chre == "50" }
        // The verified user's screen has no visible submit button.
        assertNull(views(verify.window.decorView).firstOrNull { it.id == R.id.verify_submit && it.isShown })
    }

    @Test
    fun aFailedRequestOfTheVerifyScreenIsShown() {
        signIn(this, "10001")
        server!!.failing.add("/app/api/auth/callChreSage")
        route(this, "/home/main/my_verify")
        // The only visible result of the failed price request is the error toast.
        waitFor { ShadowToast.getTextOfLatestToast() == "请求出错" }
    }
}
