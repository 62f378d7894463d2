/*
 * Drives the settings, blacklist, feedback, invite-list, privacy and about screens in Robolectric
 * against the test server, and checks both what the screens show and what the server then holds.
 * The top-level helpers carry each test. signIn logs a seeded phone in through the token-login
 * call and stores the answer in UserManager. open navigates a route and builds the activity it
 * started. tap finds a shown text and clicks its nearest ancestor that has a click listener,
 * calling idle before and after. api is the single way these helpers reach the server: it posts
 * alternating key/value arguments as JSON and returns the answer's data object.
 */
package com.veltedex.yiqudao

import android.app.Activity
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.igexin.sdk.PushManager
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import com.veltedex.yiqudao.base.widget.SwitchListItem
import com.veltedex.yiqudao.entity.MockUserEntity
import com.veltedex.yiqudao.entity.UserEntity
import com.veltedex.yiqudao.view.main.mine.settings.privacy.PrivacyPolicyActivity
import com.veltedex.yiqudao.view.signin.TelephoneSignInActivity
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.SettingsRoutes
import unnamed.FeatureSwitchHelper
import unnamed.Router
import unnamed.UserManager
import java.io.File

/** Signs in as the seed user with this phone the way the app does after a one-click login (also registers the push client id). */
internal fun AppTest.signIn(phone: String) {
    // The login token is "jv:" plus the phone, the same form the one-click sign-in hands back. The
    // session token is empty because no one is signed in yet.
    val answer = api("", "app/api/user/loginByToken", "loginToken", "jv:$phone", "getuiCid", PushManager.getInstance().getClientid(app))
    // Parses the data object through Gson into the app's own login bean, so saveUserData gets the
    // type it expects.
    val data = Gson().fromJson(answer.toString(), UserEntity.DataBean::class.java)
    // Sets the session token and the two other tokens from the same answer, so screens opened
    // afterwards find a signed-in user.
    UserManager.instance.run { saveUserData(data); token = data.token; rongToken = data.rongToke; agoraRtmToken = data.agoraRtmToken }
}

/** Registers a new user through the server stand-in, as the app's sign-up does (no birth year, no profile); returns the user id. */
internal fun register(phone: String, name: String, sex: String): String {
    // For a phone without an account, the token login answers with a registerId rather than a
    // user. getString throws JSONException if the phone is already registered.
    val registerId = api("", "app/api/user/loginByToken", "loginToken", "jv:$phone").getString("registerId")
    return api("", "app/api/user/registerV2", "registerId", registerId, "userName", name, "sex", sex).getJSONObject("userInfo").getString("userId")
}

/** POSTs {k1: v1, ...} as JSON to the server stand-in with the session token; returns the answer's "data". */
internal fun api(token: String, path: String, vararg kv: Any?): JSONObject {
    // kv alternates keys and values, so i steps by two. ("loginToken", "jv:13900000003",
    // "getuiCid", null) gives {"loginToken":"jv:13900000003"}, because putting null removes the
    // key. An odd count throws on kv[i + 1], and a non-String key throws ClassCastException.
    val body = JSONObject().apply { for (i in kv.indices step 2) put(kv[i] as String, kv[i + 1]) }.toString()
    // server must be set, or the !! throws. path is appended to baseUrl as it is, so callers write
    // it without a leading slash.
    val request = Request.Builder().url(AppTest.server!!.baseUrl() + path).header("token", token)
        .post(body.toRequestBody("application/json".toMediaType())).build()
    // The call runs synchronously on the test thread, and use closes the response. A missing body
    // or a missing data object throws rather than giving an empty result.
    OkHttpClient().newCall(request).execute().use { return JSONObject(it.body!!.string()).getJSONObject("data") }
}

/** Opens a route as the app does and returns the screen that shows. */
internal fun AppTest.open(path: String): Activity {
    // In Robolectric, navigation only records the start intent. idle lets posted work finish
    // before the intent is read.
    Router.getInstance().build(path).navigation()
    idle()
    // Reading the next started activity consumes it. If the route started nothing, next is null
    // and the following line fails.
    val next = shadowOf(app).nextStartedActivity
    // The activity is built from the class named in the intent and is given that intent, so extras
    // set by the route reach it. setup takes the activity through create, start and resume.
    return follow(Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get())
}

/**
 * Depth-first, parent before children, hidden views included. This order decides which match
 * first() picks in tap.
 */
internal fun allViews(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { allViews(v.getChildAt(it)) } else emptyList()

/** Taps the shown text, in an open dialog first, else on the screen: the nearest clickable view that holds it. */
internal fun AppTest.tap(screen: Activity, text: String) {
    idle()
    // Dialogs come before the screen, newest showing dialog first. A confirm text inside a dialog
    // therefore wins over the same text on the screen behind it.
    val roots = ShadowDialog.getShownDialogs().filter { it.isShowing }.reversed().map { it.window!!.decorView } + screen.window.decorView
    // first throws NoSuchElementException when no shown TextView has exactly this text.
    var v = roots.flatMap { allViews(it) }.first { it is TextView && it.text.toString() == text && it.isShown }
    // Climbs to the first ancestor with a click listener, for example a row whose inner label has
    // none. The loop throws once the parent is no longer a View.
    while (!v.hasOnClickListeners()) v = v.parent as View
    v.performClick()
    idle()
}

class SettingsTest : AppTest() {

    @Test
    fun logoutLandsOnSignIn() {
        signIn("13900000003")
        val settings = open("/home/main/system_settings")
        tap(settings, "退出登录")
        tap(settings, "确定")
        // The sign-in screen is started asynchronously after confirming, so the test waits for a
        // start request before following it.
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        val screen = follow(settings)
        assertTrue(screen is TelephoneSignInActivity)
        // Sign-out leaves the token as an empty string, not null, and drops the saved user.
        assertEquals("", UserManager.instance.token)
        assertNull(UserManager.instance.getUserData())
    }

    @Test
    fun accountDeletionNeedsTheSecondConfirmationAndRemovesTheAccount() {
        signIn("13900000002")
        val settings = open("/home/main/system_settings")
        tap(settings, "账号注销")
        tap(settings, "取消")
        // Cancelling the first confirmation must leave user 10002, the owner of phone 13900000002,
        // on the server.
        assertTrue(server!!.user("10002") != null)
        tap(settings, "账号注销")
        tap(settings, "注销")
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        assertNull(server!!.user("10002"))
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast())
        assertTrue(follow(settings) is TelephoneSignInActivity)
    }

    @Test
    fun aBlacklistedUserIsListedAndRemoved() {
        signIn("13900000003")
        // Seeds the server's blacklist directly: user 10003 has blocked 10001, whom the list shows
        // as 小雨.
        server!!.db.blacklist["10003"] = linkedSetOf("10001")
        val settings = open("/home/main/system_settings")
        tap(settings, "黑名单")
        val blacklist = follow(settings)
        waitFor { visibleTexts(blacklist).contains("小雨") }
        val row = allViews(blacklist.window.decorView).first { it is TextView && it.text == "小雨" }
        var item = row
        // Climbs to the RecyclerView's direct child, the row that also holds this entry's remove
        // button.
        while (item.parent !is RecyclerView) item = item.parent as View
        item.findViewById<View>(R.id.remove_blacklist).performClick()
        // The removal goes through the server, so the test waits for 10003's set to empty before
        // checking that the row is gone.
        waitFor { server!!.db.blacklist["10003"]!!.isEmpty() }
        assertFalse(visibleTexts(blacklist).contains("小雨"))
    }

    @Test
    fun feedbackIsRefusedWithoutAPhotoAndAcceptedWithOne() {
        signIn("13900000003")
        val screen = open("/home/main/help_feedback/question_feedback")
        waitFor { visibleTexts(screen).contains("功能建议") }
        val submit = screen.findViewById<View>(R.id.submit_question_feedback)
        assertFalse(submit.isEnabled) // nothing typed or picked yet
        screen.findViewById<TextView>(R.id.content_question_feedback).text = "视频通话时偶尔卡顿"
        assertFalse(submit.isEnabled)
        // performClick calls the listener even on a disabled view, so this submission reaches the
        // server, which answers with the toast below.
        submit.performClick() // the server keeps the rule too
        waitFor { ShadowToast.getTextOfLatestToast() == "请至少上传一张图片" }

        val photo = File(app.cacheDir, "shot.png")
        // An 8x8 PNG gives the upload a real, decodable picture.
        photo.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val grid = screen.findViewById<RecyclerView>(R.id.list_photo_question_feedback)
        // The first grid cell opens the choice dialog that the next tap answers.
        grid.getChildAt(0).performClick()
        tap(screen, "从相册选择")
        // The gallery hands back the picked picture.
        PictureSelectionConfig.listener.onResult(mutableListOf(LocalMedia().apply { path = photo.path; realPath = photo.path }))
        waitFor { submit.isEnabled }
        submit.performClick()
        waitFor { screen.isFinishing }
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast())
        // single() requires exactly one stored feedback, so the refused first attempt must not
        // have been saved.
        val feedback = SettingsRoutes.of(server).feedbacks.single()
        assertEquals("视频通话时偶尔卡顿", feedback.content)
        assertEquals(1, feedback.files.size)
    }

    @Test
    fun inviteListShowsAllMaleAndFemaleInvitees() {
        signIn("13900000003")
        // Makes 10001 and 10004 invitees of 10003 by setting their channel code to the viewer's
        // id.
        server!!.user("10001").channelCode = "10003"
        server!!.user("10004").channelCode = "10003"
        val screen = open("/home/main/invite_list")
        fun page(): View {
            val pager = screen.findViewById<androidx.viewpager2.widget.ViewPager2>(R.id.view_pager_invite)
            // ViewPager2's FragmentStateAdapter tags its fragments "f" plus the item id. That id
            // equals the position unless getItemId is overridden.
            return (screen as FragmentActivity).supportFragmentManager.findFragmentByTag("f" + pager.currentItem)!!.requireView()
        }
        fun names(): List<String> {
            // Names are read from the adapter's data, not from views, so rows that are not laid
            // out still count.
            val adapter = page().findViewById<RecyclerView>(R.id.list_my_friend).adapter as com.veltedex.yiqudao.base.adapter.InviteListItemAdapter
            return adapter.data.map(MockUserEntity.DataBean.InviteListBean::getUserName)
        }
        fun sexes() = allViews(page()).filter { it.id == R.id.genderString }.map { (it as TextView).text.toString() }
        waitFor { names().isNotEmpty() }
        assertEquals(setOf("小雨", "老王"), names().toSet())
        tap(screen, "老王") // same sex as the viewer: not clickable
        // Null here means nothing was started since the last read.
        assertNull(shadowOf(app).nextStartedActivity)
        tap(screen, "小雨")
        // A row of the opposite sex opens a profile carrying the invitee's id under user_id.
        assertEquals("10001", shadowOf(app).nextStartedActivity.getStringExtra("user_id"))
        tap(screen, "男生")
        // The 男生 and 女生 tabs filter by sex. waitFor covers the page switch and the reload.
        waitFor { names() == listOf("老王") && sexes() == listOf("男") }
        tap(screen, "女生")
        waitFor { names() == listOf("小雨") && sexes() == listOf("女") }
    }

    @Test
    fun aServerMenuEntryOpensItsPageWhoseInvalidTokenCallSignsOut() {
        signIn("13900000003")
        // The test waits for the feature flag named switch before opening settings, so the
        // server-driven entry 隐私政策 can show.
        waitFor { FeatureSwitchHelper.getInstance().getBoolean("switch") }
        val settings = open("/home/main/system_settings")
        waitFor { visibleTexts(settings).contains("隐私政策") }
        tap(settings, "隐私政策")
        val page = follow(settings) as PrivacyPolicyActivity
        // The page loads the entry's path joined onto the server's baseUrl.
        assertEquals(server!!.baseUrl() + "pages/privacy", shadowOf(page.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
        // Calls the bridge's invalidToken directly, as the page's script would. It must sign out
        // and end on sign-in with an empty token.
        PrivacyPolicyActivity.JsBridge(page).invalidToken()
        assertTrue(follow(page) is TelephoneSignInActivity)
        assertEquals("", UserManager.instance.token)
    }

    @Test
    fun aboutShowsTheVersionAndNotificationRowsToggle() {
        // No sign-in happens in this test, so both screens open without a session.
        assertTrue(visibleTexts(open("/home/main/system_settings/about_us")).contains("当前版本 V1.0.0"))
        val ring = open("/home/main/system_settings/message_notification").findViewById<SwitchListItem>(R.id.video_ring_notification)
        // The video ring row starts switched on. A click on the whole row flips its switch.
        assertTrue(ring.switchButton.isChecked)
        ring.performClick()
        assertFalse(ring.switchButton.isChecked)
    }
}
