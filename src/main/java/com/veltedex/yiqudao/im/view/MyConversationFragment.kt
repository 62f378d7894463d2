/*
 * Extends the Rong chat fragment with a lock bar above the input that limits chatting according to
 * a message allowance reported by the server, and adds toolbar, gift, video call and close
 * actions. The integer lockState is the shared state. queryTalkNumber and queryMsgNum set it from
 * server replies, onSent sets it from a local count, and updateLockView draws it. When the user
 * taps the bar, handleLockAction turns it into a retry, a recharge or a verification step. The
 * "switch" feature flag drives this gating. onViewCreated must run first, since it stores rootView
 * and registers the send listener that onDestroy removes.
 */
package com.veltedex.yiqudao.im.view

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.Toolbar

import com.veltedex.yiqudao.R
import com.veltedex.yiqudao.base.widget.FontWeightTextView
import com.veltedex.yiqudao.entity.TalkNumberEntity

import io.rong.imkit.RongExtension
import io.rong.imkit.RongIM
import io.rong.imkit.fragment.ConversationFragment
import io.rong.imkit.plugin.IPluginModule
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.message.TextMessage

import java.util.HashMap
import java.util.regex.Pattern

import unnamed.BalanceHelper
import unnamed.ChatMessageManager
import unnamed.CallLauncher
import unnamed.ApiUrls
import unnamed.FeatureSwitchHelper
import unnamed.GiftNotifier
import unnamed.HttpLifecycle
import unnamed.HttpRequest
import unnamed.Router
import unnamed.ToastUtil
import unnamed.UserManager

class MyConversationFragment : ConversationFragment() {

    /**
     * Set in onViewCreated; queryTalkNumber and updateLockView reach the bar's children through
     * it, so calling them before the view exists throws UninitializedPropertyAccessException.
     */
    lateinit var rootView: View

    /**
     * Remaining allowance as last reported by queryTalkNumber. onSent lowers it by one for each
     * counted message, and queryMsgNum never writes it, so between queryTalkNumber replies it is a
     * local estimate.
     */
    private var msgNum = 0
    /**
     * Starts at -1, meaning no reply yet. In that state updateLockView shows the processing text
     * and handleLockAction only shows a wait toast; the list below gives the other values.
     */
    private var lockState = -1

    /**
     * 0：请求失败
     * 1：桔子不足
     * 2：未认证
     * 3：可以聊天
     */

    private var viewCache: HashMap<*, *>? = null//用于清除Fragment中的视图缓存

    /**
     * 关闭虚拟键盘
     */
    fun hideKeyboard() {
        val inputManager =
            requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        // peekDecorView returns null until the window's decor view exists, and the hide request is
        // skipped in that case instead of being passed a null token.
        val view = requireActivity().window.peekDecorView()
        if (view != null) {
            inputManager.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /**
     * 点击锁定布局时，根据锁定状态进行处理
     */
    fun handleLockAction() {
        // Each state maps to the action its bar text offers: 0 retries the status query while the
        // switch is on, 1 opens recharge and 2 routes to verification. -1 falls through to the
        // toast, and for 3 the bar is hidden, so no tap arrives.
        when (lockState) {
            0 -> {
                if (FeatureSwitchHelper.getInstance().getBoolean("switch")) {
                    queryTalkNumber()
                }
            }
            1 -> {
                //充值
                BalanceHelper.openRecharge()
            }
            2 -> {
                //认证
                Router.getInstance().build("/home/main/my_verify").navigation()
            }
            else -> {
                activity?.let { ToastUtil.show(it, "请等待请求结果") }
            }
        }
    }

    /**
     * 性别为“1”时返回1（需充值），否则返回2（需认证）
     *
     * @return
     */
    fun getSexCode(): Int {
        // The ?. yields null when no user info is loaded, and null == "1" is false. A missing user
        // or any value other than "1" therefore gives 2 (verification), and only "1" gives 1
        // (recharge).
        var sexCode = UserManager.instance.getUserInfo()?.sex == "1"
        return if (sexCode) {
            1
        } else {
            2
        }
    }

    /**
     * 查询会话状态
     */
    fun queryTalkNumber() {
        // With the switch off there is no gating: the bar is hidden and no request goes out.
        if (!FeatureSwitchHelper.getInstance().getBoolean("switch")) {
            rootView.findViewById<RelativeLayout>(R.id.conversation_lock_layout).visibility = View.GONE
            return
        }

        // System conversations are not queried and lockState stays as it was; onViewCreated
        // already hides the bar for them.
        if (conversationType == Conversation.ConversationType.SYSTEM) {
            return
        }

        // Posts the peer's targetId as dUserId and parses the reply into TalkNumberEntity. Both
        // the success and the error callback end in updateLockView, so the bar follows whichever
        // outcome arrives.
        HttpLifecycle.bind(
            HttpRequest.postEncryptJson(ApiUrls.getTalkNumberUrl())
                .add("dUserId", targetId)
                .asClass(TalkNumberEntity::class.java), this)
            .subscribe({ response: TalkNumberEntity ->
                if (response.code == "200") {
                    msgNum = response.data.msgNum
                    // canTalk 1 with msgNum above 0 unlocks the chat (3); otherwise the user's sex
                    // code picks recharge or verification. Example: canTalk 1, msgNum 0 and sex
                    // "1" give 1, the recharge bar; canTalk 0 with sex "2" gives 2 whatever msgNum
                    // is.
                    lockState = if (response.data.canTalk == 1) {
                        when {
                            response.data.msgNum > 0 -> 3
                            else ->
                                getSexCode()
                        }
                    } else {
                        getSexCode()
                    }
                } else {
                    // A code other than "200" is handled like a network error: state 0 offers a
                    // retry.
                    lockState = 0
                }
                updateLockView()
            }, { throwable: Throwable? ->
                lockState = 0
                updateLockView()
            })
    }

    /**
     * 更新输入框上方视图
     */
    fun updateLockView() {
        // Every branch that shows the bar ends by hiding the keyboard, so the bar over the input
        // is not covered by it; state 3 shows none and leaves the keyboard up.
        when (lockState) {
            // Each branch that shows the bar rewrites title, action and description and then makes
            // the layout visible. The action text names what handleLockAction does for the same
            // state.
            0 -> {
                rootView.findViewById<TextView>(R.id.conversation_lock_title).text = "请求失败..."
                rootView.findViewById<TextView>(R.id.conversation_lock_operating).text = "立即重试"
                rootView.findViewById<TextView>(R.id.conversation_lock_description).text =
                    "网络好像出问题了，请点击重试！"
                rootView.findViewById<RelativeLayout>(R.id.conversation_lock_layout).visibility = View.VISIBLE
            }
            1 -> {
                rootView.findViewById<TextView>(R.id.conversation_lock_title).text = "桔子不足"
                rootView.findViewById<TextView>(R.id.conversation_lock_operating).text = "马上充值"
                rootView.findViewById<TextView>(R.id.conversation_lock_description).text =
                    "和心动的Ta聊聊吧！"
                rootView.findViewById<RelativeLayout>(R.id.conversation_lock_layout).visibility =
                    View.VISIBLE
            }
            2 -> {
                rootView.findViewById<TextView>(R.id.conversation_lock_title).text =
                    getString(R.string.conversation_lock_verify_title)
                rootView.findViewById<TextView>(R.id.conversation_lock_operating).text = "立即认证"
                rootView.findViewById<TextView>(R.id.conversation_lock_description).text =
                    "认证通过解锁无限免费聊天"
                rootView.findViewById<RelativeLayout>(R.id.conversation_lock_layout).visibility =
                    View.VISIBLE
            }
            3 -> {
                rootView.findViewById<RelativeLayout>(R.id.conversation_lock_layout).visibility = View.GONE
            }
            else -> {
                // Reached by -1 before any reply, and by any value outside 0 to 3.
                rootView.findViewById<TextView>(R.id.conversation_lock_title).text = "正在处理..."
                rootView.findViewById<TextView>(R.id.conversation_lock_operating).text = "请等待..."
                rootView.findViewById<TextView>(R.id.conversation_lock_description).text =
                    "正在处理结果，请稍后重试！"
                rootView.findViewById<RelativeLayout>(R.id.conversation_lock_layout).visibility =
                    View.VISIBLE
            }
        }
        if (lockState != 3) hideKeyboard()
    }

    /**
     * 查看剩余消息数
     */
    fun queryMsgNum() {
        // Uses a different URL from queryTalkNumber, and its reply chooses only between 3 and 1
        // without calling getSexCode. After a send the bar can therefore switch to recharge but
        // never to verification.
        HttpLifecycle.bind(
            HttpRequest.postEncryptJson(ApiUrls.getMsgNumUrl())
                .add("dUserId", targetId)
                .asClass(TalkNumberEntity::class.java), this)
            .subscribe({ response: TalkNumberEntity ->
                lockState = when {
                    // Example: code "200" with msgNum 0 gives 1; with msgNum 4 it gives 3; any
                    // other code, or an error, gives 0.
                    response.code == "200" -> {
                        when {
                            response.data.msgNum < 1 -> 1
                            else -> 3
                        }
                    }
                    else -> 0
                }
                updateLockView()
            }, { throwable: Throwable? ->
                lockState = 0
                updateLockView()
            })
    }


    /**
     * A single instance is kept so that onDestroy removes the same listener that onViewCreated
     * registered.
     */
    private val sendListener = MessageSendListener()

    /**
     * Inner class, so it holds this fragment and changes msgNum and lockState from the send
     * callbacks.
     */
    inner class MessageSendListener : RongIM.OnSendMessageListener {
        override fun onSend(message: Message): Message {
            //对发出的消息就行拦截，然后进行相关处理
            if (message.content is TextMessage) {
                val textMessage = message.content as TextMessage
                val content = textMessage.content
                // Every run of 5 to 19 letters, digits or underscores becomes "*****", and shorter
                // runs stay. Example: "hi abc1234 ok" becomes "hi ***** ok". A 25-character run
                // matches 19 and then 6 characters, giving "**********".
                var pattern = Pattern.compile("[a-zA-Z0-9_]{5,19}")
                var matcher = pattern.matcher(content)
                val replaceContent = matcher.replaceAll("*****")
                textMessage.content = replaceContent
                message.content = textMessage
                return message
            }
            return message
        }

        override fun onSent(message: Message?, sentMessageErrorCode: RongIM.SentMessageErrorCode?): Boolean {
            // Video and gift messages, matched by objectName, leave the allowance alone. Every
            // other sent message starts a server recount and also lowers the local count.
            if (FeatureSwitchHelper.getInstance().getBoolean("switch")) {
                when (message?.objectName) {
                    "CQ_VIDEO_MESSAGE", "CQ_GIFT_MESSAGE" -> {
                    }
                    else -> {
                        // The recount's reply sets lockState again through its callback; the local
                        // decrement below gives the bar a value without waiting for it. Example:
                        // msgNum 1 drops to 0, lockState becomes 1 and the recharge bar shows;
                        // msgNum 5 drops to 4 and lockState is redrawn unchanged.
                        queryMsgNum()
                        msgNum -= 1
                        when {
                            msgNum < 1 -> {
                                lockState = 1
                            }
                        }
                        updateLockView()
                    }
                }
            }
            return true
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the listener added in onViewCreated, so the manager no longer reaches this
        // fragment through the inner listener.
        ChatMessageManager.getInstance().removeSendListener(sendListener)
    }

    override fun onPluginClicked(plugin: IPluginModule, position: Int) {
        super.onPluginClicked(plugin, position)
    }

    override fun onResume() {
        super.onResume()
        // Queries the status again each time the page comes back to the foreground; on first
        // display this follows the query already sent from onViewCreated.
        if (FeatureSwitchHelper.getInstance().getBoolean("switch")) {
            queryTalkNumber()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must be stored before the handlers and the status query below, because they read
        // rootView.
        rootView = view

        if (!FeatureSwitchHelper.getInstance().getBoolean("switch")) {
            rootView.findViewById<LinearLayoutCompat>(R.id.conversation_suspension_layout)
                .visibility = View.GONE
        }

        // A system conversation loses its input extension, suspension layout, user button, close
        // banner and lock bar, so nothing can be typed or unlocked there.
        if (Conversation.ConversationType.SYSTEM == conversationType) {
            view.findViewById<RongExtension>(R.id.rc_extension).visibility = View.GONE
            view.findViewById<LinearLayoutCompat>(R.id.conversation_suspension_layout).visibility =
                View.GONE
            view.findViewById<AppCompatImageView>(R.id.toolbar_user_conversation).visibility =
                View.GONE
            view.findViewById<LinearLayout>(R.id.conversation_close_layout).visibility =
                View.GONE
            view.findViewById<RelativeLayout>(R.id.conversation_lock_layout).visibility =
                View.GONE
        }

        val titleString =
            if (Conversation.ConversationType.SYSTEM == conversationType) {
                "系统消息"
            } else {
                // Other conversations take the title from the "title" query parameter of the
                // launching intent's URI. If the activity, URI or parameter is missing, the title
                // is null and shows empty.
                activity?.intent?.data?.getQueryParameter("title")
            }
        view.findViewById<FontWeightTextView>(R.id.toolbar_title_conversation).text = titleString

        //添加导航按钮事件
        view.findViewById<Toolbar>(R.id.toolbar_title_layout)
            .setNavigationOnClickListener { activity?.finish() }
        view.findViewById<AppCompatImageView>(R.id.toolbar_user_conversation)
            .setOnClickListener { Router.getInstance().build("/main/user/information").withString(
                "user_id", targetId).navigation() }
        view.findViewById<ImageView>(R.id.conversation_close)
            .setOnClickListener(CloseClickListener(view))

        //会话页面，实现快捷送礼
        view.findViewById<AppCompatImageView>(R.id.conversation_gift).setOnClickListener {
            // requireContext() must be an AppCompatActivity here, or the cast throws
            // ClassCastException.
            GiftNotifier.getInstance()
                .requestUserInfo(requireContext() as AppCompatActivity, view.findViewById<AppCompatImageView>(R.id.conversation_gift),
                    targetId, false)
        }

        view.findViewById<AppCompatImageView>(R.id.conversation_video).setOnClickListener {
            CallLauncher.getInstance().startCall(requireContext(), targetId)
        }

        //点击锁定布局，处理相关逻辑
        view.findViewById<RelativeLayout>(R.id.conversation_lock_layout).setOnClickListener {
            handleLockAction()
        }

        //添加消息发送监听
        ChatMessageManager.getInstance().addSendListener(sendListener)

        if (FeatureSwitchHelper.getInstance().getBoolean("switch")) {
            queryTalkNumber()
        }
    }

    /**
     * Nested, not inner, so it keeps only the root view it is given and no reference to the
     * fragment.
     */
    class CloseClickListener(private val view: View) : View.OnClickListener {
        override fun onClick(v: View?) {
            view.findViewById<LinearLayout>(R.id.conversation_close_layout).visibility = View.GONE
        }
    }

    /**
     * 清除视图缓存
     */
    fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs after the superclass has torn down the view, so viewCache is emptied once the views
        // are gone.
        clearViewCache()
    }
}
