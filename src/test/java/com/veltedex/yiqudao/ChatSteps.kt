package com.veltedex.yiqudao

import android.app.Activity
import android.content.Intent
import com.google.gson.Gson
import com.veltedex.yiqudao.entity.UserEntity
import com.veltedex.yiqudao.im.view.ConversationActivity
import io.rong.imkit.RongIM
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import relay.Relay
import unnamed.ChatMessageManager
import unnamed.FeatureSwitchHelper
import unnamed.UserManager

/** Steps of the chat and gift tests: a signed-in seed user, a conversation, the IM stand-in's records. */
object ChatSteps {
    /**
     * Every screen open() builds is kept here so closeScreens can pause, stop and destroy it after
     * the test.
     */
    private val screens = mutableListOf<ActivityController<Activity>>()

    /** Signs the app in as a seed user, as a sign-in answer does. */
    fun signIn(test: AppTest, userId: String) {
        val user = AppTest.server!!.user(userId)
        UserManager.instance.token = AppTest.server!!.signIn(userId)
        UserManager.instance.rongToken = "rong:$userId"
        // The entity comes from a map sent through Gson, so it has the shape of a sign-in answer's
        // userInfo and no hand-built fields.
        UserManager.instance.saveUserData(Gson().fromJson(Gson().toJson(mapOf("userInfo" to
            mapOf("userId" to userId, "userName" to user.userName, "sex" to user.sex))), UserEntity.DataBean::class.java))
        // Returns only once the feature switch reads true, so screens opened next see the start-up
        // data.
        test.waitFor { FeatureSwitchHelper.getInstance().getBoolean("switch") }
    }

    /** Opens a conversation as a profile's chat button does, with the IM connected as after sign-in. */
    fun conversation(test: AppTest, userId: String, title: String): ConversationActivity {
        RongIM.connect(UserManager.instance.rongToken, null)
        ChatMessageManager.getInstance().startConversation(test.app, userId, title)
        test.idle()
        return open(shadowOf(test.app).nextStartedActivity) as ConversationActivity
    }

    /** Starts the screen the app asked for; closeScreens ends it after the test, so its polling stops. */
    @Suppress("UNCHECKED_CAST")
    fun open(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).also { screens.add(it) }.setup().get()

    fun closeScreens(test: AppTest) {
        // Newest screen is closed first. runCatching lets the rest close even if one throws while
        // closing.
        screens.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        // Cleared so the next test starts with no screens left to close.
        screens.clear()
        test.idle()
    }

    /** A conversation's messages as the IM stand-in keeps them, oldest first: "from:text" (or the message type). */
    fun history(me: String, peer: String): List<String> {
        val rows = Relay.call("stub/im/history", "imToken", "rong:$me", "targetId", peer, "type", "private",
            "before", -1, "count", 50).getJSONArray("messages")
        // Each message's content is JSON. A text gives its "content"; any other message falls back
        // to its objectName, e.g. "10003:CQ_GIFT_MESSAGE" for a gift.
        return (0 until rows.length()).map { rows.getJSONObject(it) }
            .map { it.getString("from") + ":" + JSONObject(it.getString("content")).optString("content", it.getString("objectName")) }
    }
}
