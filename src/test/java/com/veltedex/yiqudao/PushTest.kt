/*
 * Checks what each push type does: payloads are queued on the relay for user 10003, and each test
 * waits for the effect. Type 1 logs RTM in again, type 2 shows a gift banner and plays gift
 * animations in turn, and type 3 downloads a video and starts the automatic-call screen. Each test
 * signs in first.
 */
package com.veltedex.yiqudao

import android.Manifest
import android.os.Looper
import com.google.gson.Gson
import com.opensource.svgaplayer.SVGAImageView
import com.veltedex.yiqudao.base.activity.BaseActivity
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import relay.Relay
import server.RelayRoutes
import unnamed.CallService
import java.io.File
import java.time.Duration

/** Payloads the server queues for the signed-in user's push client id reach PushIntentService. */
class PushTest : AppTest() {

    /**
     * A getter, so each use resolves against the current test's server.
     */
    private val relay get() = RelayRoutes.of(server)

    /**
     * Gson writes the pairs as one JSON object, keeping numbers as numbers.
     */
    private fun push(vararg payload: Pair<String, Any>) = relay.pushToUser("10003", Gson().toJson(mapOf(*payload)))

    @Test
    fun type1LogsRtmInAgainAfterTheServerDroppedTheSession() {
        signIn("13900000003")
        CallService.getInstance().login()
        waitFor { relay.isOnline("10003") }
        // Drops the session on the relay side alone, so the app is not told.
        Relay.call("stub/rtm/logout", "userId", "10003")
        assertFalse(relay.isOnline("10003"))
        push("type" to 1)
        waitFor { relay.isOnline("10003") }
    }

    @Test
    fun type2ShowsTheGiftBanner() {
        signIn("13900000003")
        // The banner is checked on the settings screen.
        val screen = open("/home/main/system_settings")
        push("type" to 2, "userName" to "小雨", "userImage" to "seed/u10001.png", "giftName" to "玫瑰",
            "giftImage" to "seed/gift_rose.png", "giftNum" to 3, "visitPath" to server!!.visitPath(), "giftAnimationImage" to "")
        waitFor { visibleTexts(screen).contains("小雨 赠送") }
    }

    @Test
    fun type2AnimationThatFailsToLoadIsDroppedAndTheNextOnePlays() {
        signIn("13900000003")
        val screen = open("/home/main/system_settings") as BaseActivity
        // Uploads four bytes so a file really exists at a server path; the reply's first filePath
        // is used below.
        val upload = Request.Builder().url(server!!.baseUrl() + "app/api/file/upload?name=gift.svga")
            .post(ByteArray(4).toRequestBody("application/octet-stream".toMediaType())).build()
        val uploaded = OkHttpClient().newCall(upload).execute()
            .use { JSONObject(it.body!!.string()).getJSONObject("data").getJSONArray("fileList").getJSONObject(0).getString("filePath") }
        push("type" to 2, "visitPath" to server!!.visitPath(), "giftAnimationImage" to "seed/missing.svga") // the server has no such file
        // Queued behind the failing one; if the failure stalled the queue, this one would never
        // draw.
        push("type" to 2, "visitPath" to server!!.visitPath(), "giftAnimationImage" to uploaded)
        val host = screen.waitLayout!!
        waitFor { host.findViewById<SVGAImageView>(R.id.svga_picture)?.drawable != null }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)) // it plays one 2 s loop, then leaves the screen
        // The host is left with no child views once the loop ends.
        assertEquals(0, host.childCount)
    }

    @Test
    fun type3DownloadsTheVideoAndOpensTheAutomaticCall() {
        signIn("13900000003")
        // Granted so the video can be saved and the call screen can use the microphone.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO)
        push("type" to 3, "userName" to "小雨", "visitPath" to server!!.visitPath(), "filePath" to "seed/v10001a.mp4")
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        val call = shadowOf(app).nextStartedActivity
        assertEquals("com.veltedex.yiqudao.call.view.AutomaticCallActivity", call.component!!.className)
        assertEquals("小雨", call.getStringExtra("user_name"))
        // video_url is a local file path, and it is non-empty only if the download finished.
        assertTrue(File(call.getStringExtra("video_url")!!).length() > 0)
    }
}
