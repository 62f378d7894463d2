/*
 * Checks where the launcher lands. Without a token it ends on the sign-in screen showing the code
 * button. With a token set it ends on the main screen, whose four tabs read 首页, 视频, 消息 and 我的 in
 * that order.
 */
package com.veltedex.yiqudao

import com.veltedex.yiqudao.view.main.MainActivity
import com.veltedex.yiqudao.view.signin.TelephoneSignInActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import unnamed.UserManager

class StartTest : AppTest() {

    @Test
    fun withoutTokenTheLauncherEndsOnSignIn() {
        val screen = launchApp()
        assertTrue(screen is TelephoneSignInActivity)
        assertTrue(visibleTexts(screen).contains("获取验证码"))
    }

    @Test
    fun withTokenTheLauncherEndsOnMainWithFourTabs() {
        UserManager.instance.token = "a-token"
        val screen = launchApp()
        assertTrue(screen is MainActivity)
        assertEquals(listOf("首页", "视频", "消息", "我的"), listOf(R.id.main_tab_home, R.id.main_tab_chat, R.id.main_tab_message, R.id.main_tab_mine)
            .map { screen.findViewById<android.widget.TextView>(it).text.toString() })
    }
}
