/*
 * Tests the greetings screen against the test server. Sayings are written on the edit screen, then
 * changed and deleted through the row dialog of the list. A user seeded with ten sayings of one
 * type is stopped by the app on one screen and by the server on another. The tab strip is checked
 * to move the pager after a manual page change. Failed requests are checked for a single saying
 * after a retry and for a closed wait dialog. talks reads the server's stored greetings directly,
 * and tab finds a tab title and taps it through the shared tap helper.
 */
package com.veltedex.yiqudao

import android.app.Activity
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import com.veltedex.yiqudao.MineTest.Companion.opened
import com.veltedex.yiqudao.MineTest.Companion.route
import com.veltedex.yiqudao.MineTest.Companion.signIn
import com.veltedex.yiqudao.MineTest.Companion.tap
import com.veltedex.yiqudao.MineTest.Companion.tapInDialog
import com.veltedex.yiqudao.MineTest.Companion.tapRow
import com.veltedex.yiqudao.MineTest.Companion.views
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import server.MineRoutes
import java.io.File
import java.time.Duration

/**
 * The greetings library: sayings written, edited and deleted on the greetings screen, and the limit of
 * ten greetings of a type.
 */
class GreetingTest : AppTest() {

    /**
     * Holds the db monitor while filtering, as the other direct db reads and writes in these tests
     * do.
     */
    private fun talks(userId: String) = synchronized(server!!.db) { MineRoutes.of(server!!).talks.filter { it.userId == userId } }

    /**
     * Matches the tab by its exact text anywhere under the indicator; first throws if no view
     * shows that title.
     */
    private fun tab(hi: Activity, title: String) = tap(this, views(hi.findViewById(R.id.indicator_hi)).first { it is TextView && it.text == title })

    @Test
    fun aSayingIsAddedEditedAndDeleted() {
        signIn(this, "10001")
        // The controller is kept rather than only the activity, so the screen can be paused and
        // resumed later.
        val hiScreen = route(this, "/view/main/mine/hi/path")
        val hi = hiScreen.get()
        val list = hi.findViewById<RecyclerView>(R.id.saying_recycler)
        tap(this, hi.findViewById(R.id.edit_saying))
        // The edit button only asks for a new screen; opened starts it from the recorded intent.
        val write = opened(this).get()
        write.findViewById<EditText>(R.id.content_saying_edit).setText("你好呀")
        tap(this, write.findViewById(R.id.done_edit_saying))
        // The edit screen finishes once the server accepts the saying, and only then is the server
        // list read.
        waitFor { write.isFinishing }
        assertEquals(listOf("你好呀"), talks("10001").map { it.content })
        // The new saying shows in the list only after the greetings screen is paused and resumed,
        // as on return from the edit screen.
        hiScreen.pause().resume()
        waitFor { visibleTexts(hi).contains("你好呀") }

        tapRow(this, list, 0)
        // The row dialog's 编辑 entry opens the edit screen filled with the saying, its button
        // reading 修改.
        tapInDialog(this, "编辑")
        val change = opened(this).get()
        assertEquals("你好呀", change.findViewById<EditText>(R.id.content_saying_edit).text.toString())
        assertEquals("修改", change.findViewById<TextView>(R.id.done_edit_saying).text.toString())
        change.findViewById<EditText>(R.id.content_saying_edit).setText("你好，很高兴认识你")
        tap(this, change.findViewById(R.id.done_edit_saying))
        waitFor { change.isFinishing }
        hiScreen.pause().resume()
        waitFor { visibleTexts(hi).contains("你好，很高兴认识你") }

        tapRow(this, list, 0)
        tapInDialog(this, "删除")
        // The server list and the screen are waited on separately: the delete reaches each at its
        // own time.
        waitFor { talks("10001").isEmpty() }
        waitFor { !visibleTexts(hi).contains("你好，很高兴认识你") }
    }

    @Test
    fun tenGreetingsOfATypeIsTheLimit() {
        synchronized(server!!.db) {
            val talks = MineRoutes.of(server!!).talks
            // Ten talks of type 1 with ids 1000 to 1009 go straight into the store, so 10002 is at
            // the limit before the screen loads.
            repeat(10) { i -> talks.add(MineRoutes.Talk().apply { id = 1000 + i; userId = "10002"; talkType = 1; content = "招呼$i" }) }
        }
        signIn(this, "10002")
        val hi = route(this, "/view/main/mine/hi/path").get()
        waitFor { hi.findViewById<RecyclerView>(R.id.saying_recycler).adapter!!.itemCount == 10 }
        tap(this, hi.findViewById(R.id.edit_saying))
        // The edit button is refused on the screen itself with a toast, and no activity is
        // started.
        assertEquals("上传个数已达上线", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(app).nextStartedActivity)

        // The greeting settings screen has no count check of its own: the server refuses the 11th.
        val settings = route(this, "/home/main/hi_setting").get()
        waitFor { settings.findViewById<RecyclerView>(R.id.list_hi).adapter!!.itemCount == 10 }
        tap(this, settings.findViewById(R.id.add_hi))
        tapInDialog(this, "确定")
        // Confirming the add dialog with an empty field is refused by the app, and the dialog
        // stays open for text.
        assertEquals("输入内容不能为空", ShadowToast.getTextOfLatestToast())
        // The input is the first EditText in the dialog's window.
        views(ShadowDialog.getLatestDialog().window!!.decorView).filterIsInstance<EditText>().first().setText("第十一条")
        tapInDialog(this, "确定")
        // The eleventh saying is sent, the server refuses it, and its message shows as a toast;
        // the store still holds 10.
        waitFor { ShadowToast.getTextOfLatestToast() == "上传个数已达上线" }
        assertEquals(10, talks("10002").size)
    }

    @Test
    fun aTapOnTheFirstTabAfterASwipeShowsIt() {
        signIn(this, "10001")
        val hi = route(this, "/view/main/mine/hi/path").get()
        val pager = hi.findViewById<ViewPager>(R.id.view_pager)
        // The tap on the first tab must bring the pager back to 0 even though the page change did
        // not come from the indicator.
        pager.currentItem = 1 // a swipe to the voice page
        tab(hi, "语录")
        assertEquals(0, pager.currentItem)
    }

    @Test
    fun aSayingWhosePostFailedIsPostedOnceOnTheRetry() {
        signIn(this, "10003")
        val write = route(this, "/view/main/mine/hi/edit").get()
        write.findViewById<EditText>(R.id.content_saying_edit).setText("在吗")
        // Only the add request fails, and the failing set is cleared before the second tap.
        server!!.failing.add("/app/api/talk/add")
        tap(this, write.findViewById(R.id.done_edit_saying))
        // Since the screen shows nothing, the server's record of failed paths is the only thing to
        // wait on.
        waitFor { "/app/api/talk/add" in server!!.failed } // the screen shows nothing for the failure
        server!!.failing.clear()
        tap(this, write.findViewById(R.id.done_edit_saying))
        waitFor { write.isFinishing }
        // Exactly one saying is stored: the failed attempt left nothing, and the retry added one.
        assertEquals(listOf("在吗"), talks("10003").map { it.content })
    }

    @Test
    fun aPictureOrVoiceWhoseUploadFailsClosesTheTipAndSaysSo() {
        signIn(this, "10001")
        // The upload fails for both the picture and the voice below, because the failing entry
        // stays for the whole test.
        server!!.failing.add("/app/api/file/upload")
        val hi = route(this, "/view/main/mine/hi/path").get()
        tab(hi, "图片")
        tap(this, hi.findViewById(R.id.edit_picture))
        tapInDialog(this, "从相册选择")
        val photo = File(app.cacheDir, "hi.png").apply { writeBytes(ByteArray(2048)) }
        // Takes the picker's start intent off the queue so it is not mistaken for a later screen.
        shadowOf(app).nextStartedActivity
        // The result goes straight to the picker's static listener, as the picker screen delivers
        // it.
        PictureSelectionConfig.listener.onResult(mutableListOf(LocalMedia().apply { path = photo.path; realPath = photo.path }))
        waitFor { ShadowToast.getTextOfLatestToast() == "网络错误" }
        // The wait dialog of the upload is closed once the error toast shows.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        // Clears the toasts so the voice step cannot be met by the picture's earlier toast.
        ShadowToast.reset()
        tab(hi, "语音")
        tap(this, hi.findViewById(R.id.edit_voice)) // starts recording
        // Three seconds on the shadow clock between the two taps give the recording a length.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3))
        tap(this, hi.findViewById(R.id.edit_voice)) // stops it
        tap(this, hi.findViewById(R.id.voice_save_btn))
        waitFor { ShadowToast.getTextOfLatestToast() == "网络错误" }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }
}
