/*
 * Drives the app's video-call flows in Robolectric, with the test playing the other party. It logs
 * that user in on the relay's RTM, reads its queued events, and accepts, refuses, joins or leaves
 * RTC channels through relay paths. It then checks billing and ratings on the server's call
 * records. setUp readies the relay, media shadows, permissions and the feature switch before each
 * test, and tearDown closes every screen opened through open or caller and ends any channel or RTM
 * session. next waits for the intent the app starts and builds that activity, so each flow
 * advances one screen at a time.
 */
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
import com.veltedex.yiqudao.develop.DevelopIncomingActivity
import com.veltedex.yiqudao.entity.UserEntity
import androidx.appcompat.app.AppCompatActivity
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

    /**
     * Controllers of every screen this class built. tearDown destroys them so no screen keeps
     * running into the next test.
     */
    private val screens = mutableListOf<ActivityController<out Activity>>()

    @Before
    fun setUp() {
        Relay.init(app)
        org.robolectric.shadows.ShadowLog.stream = System.out
        // File descriptors become keys of the form asset@offset, so ShadowMediaPlayer can tell
        // apart sources that are opened from asset descriptors.
        DataSource.setFileDescriptorTransform { _, offset -> "asset@$offset" }
        // Every media source reports a 1000 ms duration and no preparation delay, so players on
        // call screens can prepare and play under the shadow.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        // Camera and microphone are granted up front, so call screens find both permissions
        // already held.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        // Waits until the app's feature switch "switch" reads true. The call checks in these flows
        // run only after that switch has been fetched.
        waitFor { FeatureSwitchHelper.getInstance().getBoolean("switch") }
    }

    @After
    fun tearDown() {
        // Screens are torn down newest first. runCatching lets one that has already finished or
        // fails on destroy not stop the others.
        screens.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        // Leaving the RTC channel and logging out of the call service stops a call or RTM session
        // from carrying into the next test.
        RtcEngineManager.getInstance().getEngine().leaveChannel()
        CallService.getInstance().logout(null)
        idle()
    }

    @Test
    fun aCallIsAnsweredByThePeerThenHungUpAndRecorded() {
        // At 30 a minute, 70 covers two full minutes (2 × 30 = 60, with 10 left over), which gives
        // the two-minute warning awaited below.
        server!!.user("10003").juzi = 70 // 2 minutes of 小雨
        val earned = server!!.user("10001").diam
        signIn("10003")
        // The callee is logged in on the relay's RTM so the invitation the app sends has somewhere
        // to queue.
        relay("stub/rtm/login", "userId", "10001", "token", "rtm:10001")
        // A bare AppCompatActivity acts as the profile screen the call starts from. It is kept in
        // screens for teardown.
        val profile = caller()
        CallLauncher.getInstance().startCall(profile, "10001")

        // callMin 2: the caller is warned and dials on
        waitFor { dialogText(R.id.balance_title) == "余额不足通话2分钟" }
        // Cancelling the warning dismisses it and dialing goes on.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.balance_cancel).performClick()
        // Passing the profile screen lets next pick up the dial screen whether it was started from
        // the app context or from that activity.
        val dial = next(profile) as DialActivity

        // the callee gets the invitation, answers with the channel token and joins the channel
        val invite = await { events("10001").firstOrNull { it.getString("event") == "invite" } }
        // The invitation's channelId is the server's call id. The same value names the RTC channel
        // and the call record checked at the end.
        val callId = invite.getString("channelId")
        assertEquals("10003", invite.getString("from"))
        // Accepting with "rtc:" plus the call id hands the caller the channel token, as the
        // incoming-call test also expects.
        relay("stub/rtm/accept", "userId", "10001", "id", invite.getString("id"), "response", "rtc:$callId")
        relay("stub/rtc/join", "channel", callId, "uid", 10001)
        waitFor { dial.findViewById<View>(R.id.remote_texture_view)?.visibility == View.VISIBLE }
        // The callee's poll lists the uids in the channel. Seeing 10003 there shows the app itself
        // joined.
        assertTrue(rtcPoll(callId, 10001).getJSONArray("uids").toString().contains("10003"))

        // the report at the 60 s mark: the balance does not cover the next minute
        CallRecordManager.getInstance().updateDuration(callId, 60)
        waitFor { dialogText(R.id.balance_title) == "账户余额不足，通话即将挂断！" }

        // Hanging up from the dial screen opens the rating screen, which shows the amount spent.
        dial.findViewById<View>(R.id.hang_up).performClick()
        val rating = next(dial) as TalkResponseActivity
        waitFor { rating.findViewById<TextView>(R.id.talk_response_money).text == "30" }
        assertEquals("本次通话消费桔子", rating.findViewById<TextView>(R.id.talk_response_money_type).text)
        // The callee's poll lists 10003 under quit, so the hang-up also left the RTC channel.
        assertTrue(rtcPoll(callId, 10001).getJSONArray("quit").toString().contains("10003"))
        val call = CallRoutes.of(server).call(callId)
        assertTrue(call.ended)
        assertEquals("10003", call.hangUpUserId)
        // Exactly one minute is billed: 70 − 30 leaves 40 for the caller, and the callee's diam
        // rises by the same 30.
        assertEquals(40, server!!.user("10003").juzi)
        assertEquals(earned + 30, server!!.user("10001").diam)
    }

    @Test
    fun anIncomingCallIsAnsweredThenTheCallerHangsUp() {
        // Credits the caller so it can pay for the call. Without a balance, the answer would be
        // refused as in aManWithoutBalanceCannotAnswer.
        server!!.credit("10003", 300)
        val earned = server!!.user("10001").diam
        signIn("10001")
        val callId = invite("10003", "10001")
        val incoming = next() as IncomingCallActivity
        waitFor { visibleTexts(incoming).contains("阿杰") }
        incoming.findViewById<View>(R.id.incoming_call_agree).performClick()
        // The answer button is disabled as soon as it is tapped, so a second tap cannot send a
        // second accept.
        assertFalse(incoming.findViewById<View>(R.id.incoming_call_agree).isEnabled) // one answer per tap

        // the caller hears the answer with the channel token and joins
        val answer = await { events("10003").firstOrNull { it.getString("event") == "accepted" } }
        // The accept the app sends carries "rtc:" plus the call id as the channel token the caller
        // joins with.
        assertEquals("rtc:$callId", answer.getString("response"))
        relay("stub/rtc/join", "channel", callId, "uid", 10003)
        waitFor { incoming.findViewById<View>(R.id.remote_texture_view)?.visibility == View.VISIBLE }
        assertTrue(rtcPoll(callId, 10003).getJSONArray("uids").toString().contains("10001"))
        // A timer text between 00:01 and 00:09 shows the call clock has started counting without
        // waiting ten seconds.
        waitFor { incoming.findViewById<TextView>(R.id.calling_time).text.matches(Regex("00:0[1-9]")) }

        // The caller leaving the RTC channel is what ends the call on the app's side. The app
        // shows the toast below and opens the rating screen.
        relay("stub/rtc/leave", "channel", callId, "uid", 10003)
        val rating = next(incoming) as TalkResponseActivity
        assertEquals("对方已挂断", ShadowToast.getTextOfLatestToast())
        // Here the app's user is the callee, so the rating screen shows an amount earned rather
        // than spent, and the callee's diam grows by 30.
        waitFor { rating.findViewById<TextView>(R.id.talk_response_money_type).text == "本次通话获得桔子" }
        assertEquals("30", rating.findViewById<TextView>(R.id.talk_response_money).text)
        assertEquals("10003", CallRoutes.of(server).call(callId).hangUpUserId)
        assertEquals(earned + 30, server!!.user("10001").diam)
    }

    @Test
    fun theCalleeRatesAnEndedCall() {
        server!!.credit("10003", 300)
        val caller = server!!.signIn("10003")
        // The call is made through the server API only; the app never dials. The record of 61
        // seconds, hung up by 10003, leaves an ended call to rate.
        val callId = api(caller, "app/api/call/callPeerFlagV4", "dUserId", "10001").getString("callId")
        api(caller, "app/api/call/record", "callId", callId, "seconds", 61, "hangUpUserId", "10003")
        signIn("10001")
        val screen = open(TalkResponseActivity::class.java, Intent().putExtra("call_id", callId).putExtra("called_id", "10003"))
        // 61 seconds is shown as 60: two started minutes at 30 each. The duration appears as
        // 01:01.
        waitFor { screen.findViewById<TextView>(R.id.talk_response_money).text == "60" }
        assertEquals("01:01", screen.findViewById<TextView>(R.id.talk_response_time).text)
        waitFor { screen.findViewById<TextView>(R.id.response_name).text == "阿杰" }

        // Four stars plus the 满意 option are stored by the server as [4, 1], as the assertion below
        // checks.
        screen.findViewById<RatingBar>(R.id.response_rating_bar).rating = 4f
        screen.findViewById<View>(R.id.response_call_evaluation_pleased_layout).performClick()
        screen.findViewById<View>(R.id.talk_response_submit).performClick()
        waitFor { screen.isFinishing }
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast())
        assertArrayEquals(intArrayOf(4, 1), CallRoutes.of(server).call(callId).ratings["10001"])
        // The caller rates it too, choosing neither 满意 nor 不满意.
        signIn("10003")
        val again = open(TalkResponseActivity::class.java, Intent().putExtra("call_id", callId).putExtra("called_id", "10001"))
        waitFor { again.findViewById<TextView>(R.id.response_name).text == "小雨" }
        again.findViewById<View>(R.id.talk_response_submit).performClick()
        waitFor { again.isFinishing }
        // Submitting with no stars and no option stores [0, 0] for that user.
        assertArrayEquals(intArrayOf(0, 0), CallRoutes.of(server).call(callId).ratings["10003"])
    }

    @Test
    fun aRatingScreenGivenTheNextCallRatesThatOne() {
        server!!.credit("10003", 300)
        val caller = server!!.signIn("10003")
        // Two ended calls of 61 and 121 seconds. The screen shows them as 01:01 and 02:01, which
        // tells which call it currently holds.
        val calls = listOf(61, 121).map { seconds ->
            api(caller, "app/api/call/callPeerFlagV4", "dUserId", "10001").getString("callId")
                .also { api(caller, "app/api/call/record", "callId", it, "seconds", seconds, "hangUpUserId", "10003") }
        }
        signIn("10001")
        fun intent(callId: String) = Intent(app, TalkResponseActivity::class.java).putExtra("call_id", callId).putExtra("called_id", "10003")
        val controller = Robolectric.buildActivity(TalkResponseActivity::class.java, intent(calls[0])).also { screens.add(it) }.setup()
        val screen = controller.get()
        waitFor { screen.findViewById<TextView>(R.id.talk_response_time).text == "01:01" }
        // newIntent delivers the second call's extras to the same activity instance. The screen
        // reloads for that call instead of a new screen opening.
        controller.newIntent(intent(calls[1])) // the screen is reused for the next call
        waitFor { screen.findViewById<TextView>(R.id.talk_response_time).text == "02:01" }
        screen.findViewById<View>(R.id.talk_response_submit).performClick()
        waitFor { screen.isFinishing }
        assertTrue(CallRoutes.of(server).call(calls[1]).ratings.containsKey("10001"))
        // After the reuse, the rating lands only on the second call, and the first one has no
        // rating from 10001.
        assertFalse(CallRoutes.of(server).call(calls[0]).ratings.containsKey("10001"))
    }

    @Test
    fun withoutBalanceTheCallerIsAskedToRecharge() {
        signIn("10004")
        CallLauncher.getInstance().startCall(caller(), "10001")
        // 10004 has no balance, so the dialog offers recharge instead of the minutes warning.
        waitFor { dialogText(R.id.balance_recharge) == "去充值" }
        assertEquals("余额不足，请充值", dialogText(R.id.balance_title))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.balance_recharge).performClick()
        idle()
        // Recharge opens a screen whose url extra ends in "recharge". The intent is read from the
        // app context's started activities.
        assertTrue(shadowOf(app).nextStartedActivity.getStringExtra("url")!!.endsWith("recharge"))
    }

    @Test
    fun aManWithoutBalanceCannotAnswer() {
        signIn("10004")
        val callId = invite("10001", "10004") // a verified woman calls: the man would pay
        val incoming = next() as IncomingCallActivity
        incoming.findViewById<View>(R.id.incoming_call_agree).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "余额不足" }
        // A refused answer re-enables the button, sends no accept to the caller and leaves the
        // call open on the server.
        assertTrue(incoming.findViewById<View>(R.id.incoming_call_agree).isEnabled)
        assertTrue(events("10001").none { it.getString("event") == "accepted" })
        assertFalse(CallRoutes.of(server).call(callId).ended)
    }

    @Test
    fun beautySettingsAreKeptInUserManager() {
        val screen = open(BeautySettingsActivity::class.java)
        screen.findViewById<View>(R.id.beauty_settings_whitening_layout).performClick()
        // Progress 90 is stored as lightening 0.9, that is progress divided by 100. The high
        // contrast option is stored as 2.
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
        // A new settings screen reads the saved lightening back into the seek bar as 90, so the
        // value is kept in UserManager rather than in the screen.
        assertEquals(90, again.findViewById<SeekBar>(R.id.beauty_settings_seek).progress)
    }

    @Test
    fun thePushStartedCallScreenShowsTheCallerUntilClosed() {
        val screen = open(AutomaticCallActivity::class.java,
            Intent().putExtra("user_name", "小雨").putExtra("video_url", app.cacheDir.path + "/v.mp4"))
        assertTrue(visibleTexts(screen).contains("小雨"))
        // While it is open, the push-started call screen has registered a listener with
        // RtmManager.
        assertTrue(RtmManager.getInstance().hasListeners())
        screen.findViewById<View>(R.id.automatic_refuse).performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun theDevelopDialScreenClosesWhenTheCalleeRefuses() {
        signIn("10003")
        relay("stub/rtm/login", "userId", "10001", "token", "rtm:10001")
        val dial = open(DevelopDialActivity::class.java, Intent().putExtra("userId", "10001"))
        val invite = await { events("10001").firstOrNull { it.getString("event") == "invite" } }
        // The develop dial screen uses the callee's user id as the channel id rather than a server
        // call id.
        assertEquals("10001", invite.getString("channelId"))
        relay("stub/rtm/refuse", "userId", "10001", "id", invite.getString("id"))
        waitFor { dial.isFinishing }
        assertEquals("对方已拒绝", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theDevelopIncomingScreenTakesOneAnswerTap() {
        signIn("10001")
        val screen = open(DevelopIncomingActivity::class.java, Intent().putExtra("userId", "10003"))
        waitFor { visibleTexts(screen).contains("阿杰") }
        screen.findViewById<View>(R.id.incoming_call_agree).performClick()
        // As on the real incoming screen, one tap disables the answer button.
        assertFalse(screen.findViewById<View>(R.id.incoming_call_agree).isEnabled)
    }

    /** The app signed in as the user (as sign-in leaves it) and logged in to RTM (as MainActivity does). */
    private fun signIn(userId: String) {
        // Sign-in is reproduced without screens: a server token, an RTM token in the "rtm:" scheme
        // the relay accepts, and user data saved through UserManager.
        val user = server!!.user(userId)
        UserManager.instance.token = server!!.signIn(userId)
        UserManager.instance.agoraRtmToken = "rtm:$userId"
        // A map is serialised and parsed back with Gson to build a UserEntity.DataBean with just
        // these fields set.
        UserManager.instance.saveUserData(Gson().fromJson(Gson().toJson(mapOf("userInfo" to
            mapOf("userId" to userId, "userName" to user.userName, "sex" to user.sex, "chre" to user.chre))), UserEntity.DataBean::class.java))
        CallService.getInstance().login()
        // The helper returns only once the relay reports the user online, so later invitations to
        // or from it are not lost.
        waitFor { RelayRoutes.of(server).isOnline(userId) }
    }

    /** The test's user calls the app's user as CallLauncher would: a call from the server, then the invitation. */
    private fun invite(callerId: String, calleeId: String): String {
        relay("stub/rtm/login", "userId", callerId, "token", "rtm:$callerId")
        // The caller's own server token creates the call, so the call record belongs to the
        // caller, as when the app dials.
        val callId = api(server!!.signIn(callerId), "app/api/call/callPeerFlagV4", "dUserId", calleeId).getString("callId")
        // The invitation's channel is the call id, the same pairing the app produces when it
        // dials.
        relay("stub/rtm/invite", "userId", callerId, "calleeId", calleeId, "channelId", callId)
        return callId
    }

    /**
     * Arguments after the path are alternating key and value pairs passed on to Relay.call.
     */
    private fun relay(path: String, vararg kv: Any): JSONObject = Relay.call(path, *kv)

    /** The RTM events queued for the test's user (each poll takes them). */
    private fun events(userId: String): List<JSONObject> =
        relay("stub/rtm/poll", "userId", userId).getJSONArray("events").let { a -> (0 until a.length()).map { a.getJSONObject(it) } }

    /**
     * The poll answer has uids, the members in the channel, and quit, the members that left. The
     * tests check both.
     */
    private fun rtcPoll(channel: String, uid: Int) = relay("stub/rtc/poll", "channel", channel, "uid", uid)

    /** A plain-JSON call of the server's API as a user without the app; returns "data". */
    /** The screen a call starts from (the profile's video button calls CallLauncher.startCall with it). */
    private fun caller(): AppCompatActivity =
        Robolectric.buildActivity(AppCompatActivity::class.java).also { it.get().setTheme(R.style.AppTheme); screens.add(it) }.setup().get()

    /**
     * The class is set on the given intent so its extras stay. The controller is recorded so
     * tearDown destroys the screen.
     */
    private fun <T : Activity> open(cls: Class<T>, intent: Intent = Intent()): T =
        Robolectric.buildActivity(cls, intent.setClass(app, cls)).also { screens.add(it) }.setup().get()

    /** Waits for the screen the app opens next (from any thread) and opens it. */
    private fun next(from: Activity? = null): Activity {
        var intent: Intent? = null
        waitFor {
            // App-context starts are checked first, then the given activity's. Either way the
            // intent is taken off the queue, so each started screen is opened once.
            intent = shadowOf(app).nextStartedActivity ?: from?.let { shadowOf(it).nextStartedActivity }
            intent != null
        }
        @Suppress("UNCHECKED_CAST")
        return open(Class.forName(intent!!.component!!.className) as Class<Activity>, intent!!)
    }

    /**
     * Polls get until it returns non-null and returns that value. It fails through waitFor's
     * timeout after 10 s.
     */
    private fun <T> await(get: () -> T?): T {
        var value: T? = null
        waitFor {
            value = get()
            value != null
        }
        return value!!
    }

    /**
     * Returns null when no dialog has been shown or the dialog lacks that view, so waitFor can
     * keep polling.
     */
    private fun dialogText(id: Int): String? = ShadowDialog.getLatestDialog()?.findViewById<TextView>(id)?.text?.toString()
}
