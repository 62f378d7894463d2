/*
 * Hosts the chat screen: getLayoutId supplies activity_conversation as the layout, and initView
 * places a new MyConversationFragment in the container view through one replace transaction.
 */
package com.veltedex.yiqudao.im.view

import androidx.fragment.app.FragmentTransaction
import com.veltedex.yiqudao.R
import com.veltedex.yiqudao.base.activity.BaseActivity

class ConversationActivity : BaseActivity() {

    // 会话页面的布局资源
    val layoutRes = R.layout.activity_conversation

    override fun getLayoutId(): Int {
        return layoutRes
    }

    override fun initView() {
        val fragmentTransaction: FragmentTransaction = supportFragmentManager.beginTransaction()
        val fragment = MyConversationFragment()
        fragmentTransaction.replace(R.id.container, fragment)
        fragmentTransaction.commit()
    }

    override fun initData() {
    }
}
