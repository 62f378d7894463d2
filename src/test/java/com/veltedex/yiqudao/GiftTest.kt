/*
 * Drives the gift panel of a conversation through Robolectric against the test server. One test
 * signs in with no balance and follows the recharge dialog to a web page. The other credits the
 * sender first, sends a typed count of gifts, then signs in as the receiver to check the gift wall
 * and its records. Both tests reach the panel through giftPanel, which waits until the balance
 * label no longer shows the layout's placeholder text. tearDown closes the screens after each
 * test.
 */
package com.veltedex.yiqudao

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.veltedex.yiqudao.view.main.mine.gift.GiftActivity
import com.veltedex.yiqudao.view.main.mine.gift.GiftWallActivity
import com.veltedex.yiqudao.view.main.mine.settings.privacy.PrivacyPolicyActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import unnamed.Router

/**
 * Gifts: the gift panel of a conversation, the balance check of giving one, the receiver's gift wall
 * and records. Seed gifts: 玫瑰 10, 爱心 66, 烟花 520; 10003 阿杰 starts with no balance.
 */
class GiftTest : AppTest() {

    /**
     * Runs after every test, so the conversation, wall and record screens of one test are not
     * still open in the next.
     */
    @After
    fun tearDown() = ChatSteps.closeScreens(this)

    /** Taps the conversation's gift button and returns the gift panel once the balance shows. */
    private fun giftPanel(chat: Activity): PopupWindow {
        chat.findViewById<View>(R.id.conversation_gift).performClick()
        var panel: PopupWindow? = null
        // The popup is read again on each poll because it may not exist yet on the first pass. A
        // missing panel or label counts as the placeholder, so the wait goes on.
        waitFor {
            panel = shadowOf(app).latestPopupWindow
            (panel?.contentView?.findViewById<TextView>(R.id.gift_give_recharge)?.text ?: "充值").toString() != "充值" // the layout's text until the balance is in
        }
        // Not null here: the wait ends only once a panel's label shows something other than the
        // placeholder.
        return panel!!
    }

    @Test
    fun aGiftWithoutBalanceOpensTheRechargeDialog() {
        // User 10003 starts at 0, so the panel shows 0 and giving must fail on the balance check.
        ChatSteps.signIn(this, "10003")
        val chat = ChatSteps.conversation(this, "10001", "小雨")
        val panel = giftPanel(chat)
        assertEquals("0 充值", panel.contentView.findViewById<TextView>(R.id.gift_give_recharge).text.toString())
        panel.contentView.findViewById<View>(R.id.gift_give_away).performClick()
        // The recharge dialog appears asynchronously, so the test waits for its confirm button
        // before tapping it.
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btn_recharge_confirm) != null }

        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_recharge_confirm).performClick()
        val page = follow(chat)
        // Recharge opens the web page screen, and its url extra ends in recharge.
        assertTrue(page is PrivacyPolicyActivity)
        assertTrue(page.intent.getStringExtra("url")!!.endsWith("recharge"))
        // The server balance is still 0, so the refused gift charged nothing.
        assertEquals(0, server!!.user("10003").juzi)
    }

    @Test
    fun withCreditTheGiftIsSentAndShowsOnTheReceiversWallAndRecords() {
        // The credit comes before sign-in, so the panel's first balance load already sees 100.
        server!!.credit("10003", 100)
        ChatSteps.signIn(this, "10003")
        val chat = ChatSteps.conversation(this, "10001", "小雨")
        val panel = giftPanel(chat)
        assertEquals("100 充值", panel.contentView.findViewById<TextView>(R.id.gift_give_recharge).text.toString())
        val count = panel.contentView.findViewById<EditText>(R.id.gift_value_number)
        // An eleven-digit count is clamped by the panel to 99 rather than refused.
        count.setText("12345678901") // too long for a count: held at the most
        assertEquals("99", count.text.toString())
        count.setText("5.") // a typed count with a decimal point, then one more
        // A count of "5." plus one tap on the add button gives 6, which the wall's x6 below
        // confirms.
        panel.contentView.findViewById<View>(R.id.gift_value_add).performClick()
        panel.contentView.findViewById<View>(R.id.gift_give_away).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "赠送成功" }
        // 100 - 6 × 10 = 40: six gifts at 10 each are taken from the sender.
        assertEquals(40, server!!.user("10003").juzi)
        // The gift arrives in the chat history as a single gift message sent by 10003.
        waitFor { ChatSteps.history("10003", "10001") == listOf("10003:CQ_GIFT_MESSAGE") }

        ChatSteps.signIn(this, "10001")
        Router.getInstance().build("/home/mine/gift").navigation() // Mine's gift row
        // The chat screen from before is still current, so the wall started by the route is
        // followed from it.
        val wall = follow(chat) as GiftWallActivity
        val gifts = wall.findViewById<RecyclerView>(R.id.list_gift)
        // Both conditions are needed: three rows for the three seed gifts, and the received count
        // drawn in.
        waitFor { gifts.adapter!!.itemCount == 3 && visibleTexts(wall).contains("x6") }
        assertTrue(visibleTexts(wall).containsAll(listOf("玫瑰", "x6", "爱心", "暂未获得")))

        // Position 0 is the received gift, whose tap opens its record screen.
        gifts.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val records = follow(wall) as GiftActivity
        waitFor { visibleTexts(records).contains("阿杰") }
        // The record shows the gift with its count and the total 60 = 6 × 10.
        assertTrue(visibleTexts(records).containsAll(listOf("玫瑰 x6", "60桔子")))
    }
}
