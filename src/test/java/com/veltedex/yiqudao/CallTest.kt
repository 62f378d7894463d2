package com.veltedex.yiqudao

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.RatingBar
import android.widget.SeekBar
import android.widget.TextView
import com.google.gson.Gson
import com.veltedex.yiqudao.call.view.AutomaticCallActivity
import com.veltedex.yiqudao.call.view.BeautySettingsActivity
import com.veltedex.yiqudao.call.view.DialActivity
import com.veltedex.yiqudao.call.view.IncomingCallActivity
import com.veltedex.yiqudao.call.view.TalkResponseActivity
import com.veltedex.yiqudao.develop.DevelopDialActivity
import com.veltedex.yiqudao.entity.UserEntity
import androidx.appcompat.app.AppCompatActivity
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import relay.Relay
import server.CallRoutes
import server.RelayRoutes
import unnamed.CallLauncher
import unnamed.CallRecordManager
import unnamed.CallService
import unnamed.FeatureSwitchHelper
import unnamed.RtcEngineManager
import unnamed.RtmManager
import unnamed.UserManager

/**
 * Video calls. The app is one signed-in user; the test acts as the other one through the RTM / RTC
 * stand-ins' relay on the server stand-in (stub/rtm/..., stub/rtc/...) and the server's API.
 * Seed users: 10001 小雨 (verified, 30 a minute), 10003 阿杰 and 10004 老王 (men, no balance).
 */
class CallTest : AppTest() {

    private val screens = mutableListOf<ActivityController<out Activity>>()

    @Before
    fun setUp() {
        Relay.init(app)
        org.robolectric.shadows.ShadowLog.stream = System.out
        DataSource.setFileDescriptorTransform { _, offset -> "asset@$offset" }
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        waitFor { FeatureSwitchHelper.getInstance().getBoolean("switch") }
    }

    @After
    fun tearDown() {
        screens.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        RtcEngineManager.getInstance().getEngine().leaveChannel()
        CallService.getInstance().logout(null)
        idle()
    }

    @Test
    fun theCalleeRatesAnEndedCall() {
        server!!.credit("10003", 300)
        val caller = server!!.signIn("10003")
        val callId = api(caller, "app/api/call/callPeerFlagV4", "dUserId", "10001").getString("callId")
        api(caller, "app/api/call/record", "callId", callId, "seconds", 61, "hangUpUserId", "10003")
        signIn("10001")
        val screen = open(TalkResponseActivity::class.java, Intent().putExtra("call_id", callId).putExtra("called_id", "10003"))
        waitFor { screen.findViewById<TextView>(R.id.talk_response_money).text == "60" }
        assertEquals("01:01", screen.findViewById<TextView>(R.id.talk_response_time).text)
        waitFor { screen.findViewById<TextView>(R.id.response_name).text == "阿杰" }

        screen.findViewById<RatingBar>(R.id.response_rating_bar).rating = 4f
        screen.findViewById<View>(R.id.response_call_evaluation_pleased_layout).performClick()
        screen.findViewById<View>(R.id.talk_response_submit).performClick()
        waitFor { screen.isFinishing }
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast())
        assertArrayEquals(intArrayOf(4, 1), CallRoutes.of(server).call(callId).ratings["10001"])
    }

    @Test
    fun beautySettingsAreKeptInUserManager() {
        val screen = open(BeautySettingsActivity::class.java)
        screen.findViewById<View>(R.id.beauty_settings_whitening_layout).performClick()
        screen.findViewById<SeekBar>(R.id.beauty_settings_seek).progress = 90
        screen.findViewById<View>(R.id.beauty_settings_contrast_layout).performClick()
        screen.findViewById<View>(R.id.beauty_settings_contrast_high_layout).performClick()
        screen.findViewById<View>(R.id.beauty_settings_save).performClick()
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        assertTrue(screen.isFinishing)
        assertEquals(0.9f, UserManager.instance.lightening)
        assertEquals(2, UserManager.instance.contrast)

        val again = open(BeautySettingsActivity::class.java)
        again.findViewById<View>(R.id.beauty_settings_whitening_layout).performClick()
        assertEquals(90, again.findViewById<SeekBar>(R.id.beauty_settings_seek).progress)
    }

    /** The app signed in as the user (as sign-in leaves it) and logged in to RTM (as MainActivity does). */
    private fun signIn(userId: String) {
        val user = server!!.user(userId)
        UserManager.instance.token = server!!.signIn(userId)
        UserManager.instance.agoraRtmToken = "rtm:$userId"
        UserManager.instance.saveUserData(Gson().fromJson(Gson().toJson(mapOf("userInfo" to
            mapOf("userId" to userId, "userName" to user.userName, "sex" to user.sex, "chre" to user.chre))), UserEntity.DataBean::class.java))
        CallService.getInstance().login()
        waitFor { RelayRoutes.of(server).isOnline(userId) }
    }

    /** The test's user calls the app's user as CallLauncher would: a call from the server, then the invitation. */
    private fun invite(callerId: String, calleeId: String): String {
        relay("stub/rtm/login", "userId", callerId, "token", "rtm:$callerId")
        val callId = api(server!!.signIn(callerId), "app/api/call/callPeerFlagV4", "dUserId", calleeId).getString("callId")
        relay("stub/rtm/invite", "userId", callerId, "calleeId", calleeId, "channelId", callId)
        return callId
    }

    private fun relay(path: String, vararg kv: Any): JSONObject = Relay.call(path, *kv)

    /** The RTM events queued for the test's user (each poll takes them). */
    private fun events(userId: String): List<JSONObject> =
        relay("stub/rtm/poll", "userId", userId).getJSONArray("events").let { a -> (0 until a.length()).map { a.getJSONObject(it) } }

    private fun rtcPoll(channel: String, uid: Int) = relay("stub/rtc/poll", "channel", channel, "uid", uid)

    /** A plain-JSON call of the server's API as a user without the app; returns "data". */
    private fun api(token: String, path: String, vararg kv: Any): JSONObject {
        val body = JSONObject().apply { for (i in kv.indices step 2) put(kv[i] as String, kv[i + 1]) }.toString()
        val request = Request.Builder().url(server!!.baseUrl() + path).header("token", token)
            .post(body.toRequestBody("application/json".toMediaType())).build()
        OkHttpClient().newCall(request).execute().use { return JSONObject(it.body!!.string()).getJSONObject("data") }
    }

    /** The screen a call starts from (the profile's video button calls CallLauncher.startCall with it). */
    private fun caller(): AppCompatActivity =
        Robolectric.buildActivity(AppCompatActivity::class.java).also { it.get().setTheme(R.style.AppTheme); screens.add(it) }.setup().get()

    private fun <T : Activity> open(cls: Class<T>, intent: Intent = Intent()): T =
        Robolectric.buildActivity(cls, intent.setClass(app, cls)).also { screens.add(it) }.setup().get()

    /** Waits for the screen the app opens next (from any thread) and opens it. */
    private fun next(from: Activity? = null): Activity {
        var intent: Intent? = null
        waitFor {
            intent = shadowOf(app).nextStartedActivity ?: from?.let { shadowOf(it).nextStartedActivity }
            intent != null
        }
        @Suppress("UNCHECKED_CAST")
        return open(Class.forName(intent!!.component!!.className) as Class<Activity>, intent!!)
    }

    private fun <T> await(get: () -> T?): T {
        var value: T? = null
        waitFor {
            value = get()
            value != null
        }
        return value!!
    }

    private fun dialogText(id: Int): String? = ShadowDialog.getLatestDialog()?.findViewById<TextView>(id)?.text?.toString()
}
