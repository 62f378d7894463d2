/*
 * Shows the IM conversation list through a ConversationAdapter and adds a toolbar button that
 * marks every conversation read. onViewCreated keeps the root view and sets the list URI. onResume
 * and the clear callback read that root view later, so they rely on onViewCreated having run
 * first. Unread changes reported by the kit, and a successful clear, both go to notifyMainActivity
 * so a MainActivity host can refresh its unread count. In any other host these updates are
 * dropped.
 */
package com.veltedex.yiqudao.view.main.message

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ListView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.Toolbar

import com.kongzue.dialog.interfaces.OnDialogButtonClickListener
import com.kongzue.dialog.util.BaseDialog
import com.kongzue.dialog.util.DialogSettings
import com.kongzue.dialog.v3.MessageDialog
import com.veltedex.yiqudao.R
import com.veltedex.yiqudao.view.main.MainActivity

import io.rong.imkit.fragment.ConversationListFragment
import io.rong.imkit.model.UIConversation
import io.rong.imkit.widget.adapter.ConversationListAdapter
import io.rong.imlib.model.Conversation

import unnamed.ChatMessageManager
import unnamed.ConversationAdapter
import unnamed.ScreenUtils

class MessageFragment : ConversationListFragment() {
    /**
     * Assigned in onViewCreated. Because it is lateinit, reading it before then throws.
     */
    private lateinit var rootView: View

    fun getRootView(): View = this.rootView

    fun notifyMainActivity() {
        if (this.activity is MainActivity) {
            (this.activity as MainActivity).refreshUnreadCount()
        }
    }

    /**
     * Replaces the kit's default list adapter. The clear callback later casts the adapter of
     * rc_list back to ConversationListAdapter.
     */
    override fun onResolveAdapter(context: Context?): ConversationListAdapter {
        return ConversationAdapter(context)
    }

    override fun onResume() {
        super.onResume()

        // Top padding equal to the status bar height keeps the toolbar below the status bar. It is
        // applied again on each resume.
        rootView.findViewById<Toolbar>(R.id.message_toolbar)
            .setPaddingRelative(0, ScreenUtils.getStatusBarHeight(), 0, 0)
    }

    override fun onUnreadCountChanged() {
        super.onUnreadCountChanged()

        notifyMainActivity()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this.rootView = view

        val uri = Uri.parse("rong://" + this.context?.applicationInfo?.packageName).buildUpon()
            .appendPath("conversationlist")
            .appendQueryParameter(
                Conversation.ConversationType.PRIVATE.getName(),
                "false"
            )
            .appendQueryParameter(
                Conversation.ConversationType.GROUP.getName(),
                "false"
            )
            .appendQueryParameter(
                Conversation.ConversationType.PUBLIC_SERVICE.getName(),
                "false"
            )
            .appendQueryParameter(
                Conversation.ConversationType.APP_PUBLIC_SERVICE.getName(),
                "false"
            )
            .appendQueryParameter(
                Conversation.ConversationType.SYSTEM.getName(),
                "false"
            ).build()
        setUri(uri)

        // 一键已读
        this.rootView.findViewById<AppCompatImageButton>(R.id.conversation_clear)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    MessageDialog.build(activity as AppCompatActivity)
                        .setStyle(DialogSettings.STYLE.STYLE_IOS)
                        .setTitle(R.string.message_dialog_clear_unread_message_title)
                        .setMessage(R.string.message_dialog_clear_unread_message_message)
                        .setOkButton(
                            R.string.message_dialog_clear_unread_message_ok,
                            object : OnDialogButtonClickListener {
                                override fun onClick(dialog: BaseDialog?, v: View?): Boolean {
                                    // The clear finishes asynchronously and only onSuccess touches
                                    // the list, while the button listener returns false at once.
                                    ChatMessageManager.getInstance()
                                        .clearUnreadStatus(object : ChatMessageManager.ClearUnreadCallback {
                                            override fun onSuccess() {
                                                val listView: ListView =
                                                    getRootView().findViewById(R.id.rc_list)
                                                val adapter =
                                                    listView.adapter as ConversationListAdapter
                                                val numItems = adapter.count
                                                // Zeroes each loaded row's count in place, so the
                                                // badges clear on redraw without reloading any
                                                // conversations. With no rows, the loop is skipped
                                                // and the code goes straight to the redraw.
                                                for (i in 0 until numItems) {
                                                    val conversation =
                                                        adapter.getItem(i) as UIConversation
                                                    conversation.setUnReadMessageCount(0)
                                                }
                                                adapter.notifyDataSetChanged()

                                                // Updates the host's unread total once the local
                                                // counts have been cleared.
                                                notifyMainActivity()
                                            }
                                        })
                                    return false
                                }
                            })
                        .setCancelButton(R.string.message_dialog_clear_unread_message_cancel)
                        .show()
                }
            })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
