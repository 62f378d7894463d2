/*
 * Checks the message tab's conversation list and a conversation screen against the IM records kept
 * behind the relay. Another seed user's messages are injected with stub/im/send under that user's
 * own token. The app's view is read from list rows, the unread badge and visible texts. Outgoing
 * texts go through RongExtension's input and are read back with ChatSteps.history to see what was
 * stored. Screens opened through ChatSteps are closed after each test so their polling stops.
 */
package com.veltedex.yiqudao

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.veltedex.yiqudao.ChatSteps.closeScreens
import com.veltedex.yiqudao.ChatSteps.conversation
import com.veltedex.yiqudao.ChatSteps.history
import com.veltedex.yiqudao.ChatSteps.open
import com.veltedex.yiqudao.ChatSteps.signIn
import com.veltedex.yiqudao.im.view.ConversationActivity
import com.veltedex.yiqudao.view.main.MainActivity
import com.veltedex.yiqudao.view.main.mine.settings.privacy.PrivacyPolicyActivity
import io.rong.imkit.RongExtension
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import relay.Relay
import unnamed.UserManager

/**
 * Chat: the conversation list on the message tab and a conversation. The other user writes
 * through the IM stand-in's relay (stub/im/...) with its own IM token.
 * Seed users: 10001 小雨 (verified woman), 10003 阿杰 and 10004 老王 (men, no balance).
 */
class ChatTest : AppTest() {

    @After
    fun tearDown() = closeScreens(this)

    /**
     * Types into the extension's input and taps its child at index 1. idle then runs the send work
     * posted to the main looper.
     */
    private fun send(text: String, screen: Activity) {
        screen.findViewById<RongExtension>(R.id.rc_extension).apply {
            inputEditText.setText(text)
            (getChildAt(1) as View).performClick()
        }
        idle()
    }

    /**
     * The row is built afresh through the adapter, so its texts are read whatever is on screen,
     * and blank texts are dropped.
     */
    private fun rowTexts(list: ListView, position: Int): List<String> =
        texts(list.adapter.getView(position, null, list)).filter { it.isNotBlank() }

    /**
     * Unlike AppTest's visibleTexts, hidden views are included. This lets rows built off screen
     * and a dialog's decor be read.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Taps the view showing the text (a dialog's button). */
    private fun click(root: View, text: String) {
        // Depth-first search for the first TextView whose text equals the given text. The !! makes
        // a missing button fail the test at once.
        fun find(v: View): View? = if (v is TextView && v.text.toString() == text) v
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        find(root)!!.performClick()
        idle()
    }

    @Test
    fun aMessageFromAnotherUserIsListedWithItsUnreadCountAndReadInTheConversation() {
        signIn(this, "10003")
        // 10001 writes with its own IM token, so the message arrives as an incoming one for 10003.
        Relay.call("stub/im/send", "imToken", "rong:10001", "targetId", "10003", "type", "private",
            "objectName", "RC:TxtMsg", "content", JSONObject().put("content", "你好，在吗").toString())
        val main = launchApp() as MainActivity
        main.findViewById<View>(R.id.main_tab_message).performClick()
        val list = main.findViewById<ListView>(R.id.rc_list)
        // Both the row and the badge are awaited, because the list and the unread count update
        // separately.
        waitFor { list.adapter.count == 1 && main.findViewById<TextView>(R.id.main_unread_count).isShown }
        // Row texts read in view order: the peer's name, the last message, then its unread count
        // of 1.
        assertEquals(listOf("小雨", "你好，在吗", "1"), rowTexts(list, 0))
        assertEquals("1", main.findViewById<TextView>(R.id.main_unread_count).text.toString())

        list.performItemClick(list.adapter.getView(0, null, list), 0, 0)
        val chat = open(shadowOf(main).nextStartedActivity) as ConversationActivity
        waitFor { visibleTexts(chat).contains("你好，在吗") }
        assertTrue(visibleTexts(chat).contains("小雨"))
        // Opening the conversation must clear its unread count in the IM store too, not just on
        // screen.
        waitFor { Relay.call("stub/im/list", "imToken", "rong:10003").getJSONArray("conversations").getJSONObject(0).getInt("unread") == 0 }
    }

    @Test
    fun clearingUnreadMarksEveryConversationRead() {
        signIn(this, "10004")
        for (from in listOf("10001", "10002")) {
            Relay.call("stub/im/send", "imToken", "rong:$from", "targetId", "10004", "type", "private",
                "objectName", "RC:TxtMsg", "content", JSONObject().put("content", "在吗").toString())
        }
        val main = launchApp() as MainActivity
        main.findViewById<View>(R.id.main_tab_message).performClick()
        val list = main.findViewById<ListView>(R.id.rc_list)
        val badge = main.findViewById<TextView>(R.id.main_unread_count)
        // The badge sums unread counts across conversations: one message from each of two senders
        // gives "2".
        waitFor { list.adapter.count == 2 && badge.text == "2" }

        main.findViewById<View>(R.id.conversation_clear).performClick()
        val dialog = ShadowDialog.getLatestDialog().window!!.decorView
        assertTrue(texts(dialog).containsAll(listOf("清除未读", "确定将所有未读消息标为已读吗？")))
        // Confirming the dialog is what clears; the title and message are checked first so the
        // right dialog is tapped.
        click(dialog, "确定")
        waitFor { !badge.isShown }
        // Rows keep their last message after clearing; only the unread counts go, with 10002's
        // conversation listed first.
        assertEquals(listOf(listOf("晴天", "在吗"), listOf("小雨", "在吗")), (0..1).map { rowTexts(list, it) })
        val rows = Relay.call("stub/im/list", "imToken", "rong:10004").getJSONArray("conversations")
        assertEquals(listOf(0, 0), (0 until rows.length()).map { rows.getJSONObject(it).getInt("unread") })
    }

    @Test
    fun anOutgoingTextHasItsLettersAndDigitsRunsMasked() {
        signIn(this, "10003")
        val chat = conversation(this, "10001", "小雨")
        send("我的微信 wx_12345678 加我, qq 1234", chat)
        waitFor { history("10001", "10003").lastOrNull()?.startsWith("10003:") == true }
        // "wx_12345678" is replaced by five asterisks, while "qq" and "1234" stay, both in what
        // the peer receives and on the sender's screen.
        assertEquals("10003:我的微信 ***** 加我, qq 1234", history("10001", "10003").last())
        waitFor { visibleTexts(chat).contains("我的微信 ***** 加我, qq 1234") }
    }

    @Test
    fun aManWithoutBalanceIsAskedToRechargeAfterHisFreeTexts() {
        signIn(this, "10004")
        val chat = conversation(this, "10001", "小雨")
        val lock = chat.findViewById<View>(R.id.conversation_lock_layout)
        // Three texts from a man without balance are enough to bring up the lock with its recharge
        // prompt.
        repeat(3) { send("你好$it", chat) }
        waitFor { lock.isShown && visibleTexts(chat).contains("马上充值") }
        assertTrue(visibleTexts(chat).contains("桔子不足"))

        lock.performClick()
        // Tapping the lock starts a web page screen whose url ends in "recharge"; follow builds
        // it.
        val page = follow(chat)
        assertTrue(page is PrivacyPolicyActivity)
        assertTrue(page.intent.getStringExtra("url")!!.endsWith("recharge"))
    }

    @Test
    fun aFailedAllowanceRequestOffersARetry() {
        signIn(this, "10003")
        // An unaccepted token makes the allowance request fail, so the lock offers a retry instead
        // of the recharge prompt.
        UserManager.instance.token = "expired"
        val chat = conversation(this, "10001", "小雨")
        val lock = chat.findViewById<View>(R.id.conversation_lock_layout)
        waitFor { visibleTexts(chat).contains("立即重试") }
        assertTrue(visibleTexts(chat).contains("请求失败..."))

        // With a valid token restored, a tap on the lock retries the request and the lock hides
        // once it succeeds.
        UserManager.instance.token = server!!.signIn("10003")
        lock.performClick()
        waitFor { !lock.isShown }
    }
}
