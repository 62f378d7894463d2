/*
 * Builds a settings screen with three notification switches and a toolbar whose navigation button
 * closes the activity. initView gives each switch its starting state, and initData makes a click
 * on each item flip its own switch. The code shown neither reads back nor stores the switch
 * states.
 */
package com.veltedex.yiqudao.view.main.mine.settings.notification

import androidx.appcompat.widget.Toolbar
import com.alibaba.android.arouter.facade.annotation.Route
import com.veltedex.yiqudao.R
import com.veltedex.yiqudao.base.activity.BaseActivity
import com.veltedex.yiqudao.base.widget.SwitchListItem

@Route(path = "/home/main/system_settings/message_notification")
class MessageNotificationActivity: BaseActivity() {
    override fun getLayoutId() = R.layout.activity_message_notification

    /**
     * Each listener looks its item up again by id and toggles it, so the on or off state lives
     * only in the SwitchListItem views.
     */
    override fun initData() {
        findViewById<Toolbar>(R.id.toolbar_message_notification).setNavigationOnClickListener {
            finish()
        }
        findViewById<SwitchListItem>(R.id.private_message_ring_notification).setOnClickListener{
            findViewById<SwitchListItem>(R.id.private_message_ring_notification).toggleSwitch()
        }
        findViewById<SwitchListItem>(R.id.video_ring_notification).setOnClickListener{
            findViewById<SwitchListItem>(R.id.video_ring_notification).toggleSwitch()
        }
        findViewById<SwitchListItem>(R.id.message_vibrate_notification).setOnClickListener{
            findViewById<SwitchListItem>(R.id.message_vibrate_notification).toggleSwitch()
        }
    }

    override fun initView() {
        setSupportActionBar(findViewById(R.id.toolbar_message_notification))
        supportActionBar?.setDisplayShowTitleEnabled(false)

        // These fixed defaults (private message ring off, video ring on, vibrate off) replace
        // whatever state the items had each time initView runs.
        findViewById<SwitchListItem>(R.id.private_message_ring_notification).setChecked(false)
        findViewById<SwitchListItem>(R.id.video_ring_notification).setChecked(true)
        findViewById<SwitchListItem>(R.id.message_vibrate_notification).setChecked(false)
    }
}
