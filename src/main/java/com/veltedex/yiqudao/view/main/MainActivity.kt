package com.veltedex.yiqudao.view.main

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.facade.annotation.Route
import com.veltedex.yiqudao.R
import com.veltedex.yiqudao.base.activity.BaseActivity
import com.veltedex.yiqudao.view.main.chat.ChatFragment
import com.veltedex.yiqudao.view.main.home.HomeFragment
import com.veltedex.yiqudao.view.main.message.MessageFragment
import com.veltedex.yiqudao.view.main.mine.MineFragment
import io.rong.imlib.RongIMClient
import unnamed.AppInitializer

/**
 * The main screen: four tabs (home, video feed, messages, mine) over one fragment container.
 */
@Route(path = "/home/main")
class MainActivity : BaseActivity() {

    /**
     * Same order as tabIds: index i names both a fragment and its tab, and selectTab uses one
     * index for both lists.
     */
    private val fragments: List<Fragment> = listOf(HomeFragment(), ChatFragment(), MessageFragment(), MineFragment())
    private val tabIds = intArrayOf(R.id.main_tab_home, R.id.main_tab_chat, R.id.main_tab_message, R.id.main_tab_mine)

    override fun getLayoutId(): Int = R.layout.activity_main

    override fun initView() {
        // Signing in opens this screen with shouldFinish, so the sign-in pages behind it close.
        if (intent.getBooleanExtra("shouldFinish", false)) {
            AppInitializer.finishPreviousActivities()
        }
        // The click passes the tab's position, which is also the position of its fragment in
        // fragments.
        tabIds.forEachIndexed { index, id -> findViewById<View>(id).setOnClickListener { selectTab(index) } }
    }

    override fun initData() {
        // The home tab is shown first.
        selectTab(0)
        io.rong.imkit.RongIM.connect(unnamed.UserManager.instance.rongToken, null) // signed in: messages and unread counts
        unnamed.CallService.getInstance().login() // signed in: reachable for call invitations
    }

    /**
     * Each tab's fragment is added on first selection and then only shown or hidden.
     */
    fun selectTab(index: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        fragments.forEachIndexed { i, fragment ->
            if (i == index) {
                if (fragment.isAdded) transaction.show(fragment) else transaction.add(R.id.main_container, fragment)
            } else if (fragment.isAdded) {
                transaction.hide(fragment)
            }
        }
        // commitNow applies the change before returning, so isAdded is already true for the next
        // selectTab and a fragment is never added twice.
        transaction.commitNow()
        tabIds.forEachIndexed { i, id -> findViewById<View>(id).isSelected = i == index }
    }

    /**
     * Shows the total of unread messages on the message tab; none hides the badge.
     */
    fun refreshUnreadCount() {
        RongIMClient.getInstance().getTotalUnreadCount(object : RongIMClient.ResultCallback<Int>() {
            override fun onSuccess(count: Int) {
                val badge = findViewById<TextView>(R.id.main_unread_count)
                // Counts above 99 show as "99+", e.g. 150 gives "99+" and 42 gives "42".
                badge.text = if (count > 99) "99+" else count.toString()
                badge.visibility = if (count > 0) View.VISIBLE else View.GONE
            }

            // On error the badge keeps whatever it last showed.
            override fun onError(errorCode: RongIMClient.ErrorCode) {}
        })
    }

    override fun onResume() {
        super.onResume()
        // This runs on every return to the screen, so messages read elsewhere update the badge.
        refreshUnreadCount()
    }
}
