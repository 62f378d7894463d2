package unnamed

import android.app.Activity
import com.veltedex.yiqudao.R
import com.veltedex.yiqudao.entity.BaseEntity
import io.rong.imkit.RongIM
import io.rong.imlib.model.Conversation

/**
 * The actions a user row or profile offers: open the profile, chat, video call, say hi.
 */
class ActionManager private constructor() {

    fun openUserInfo(activity: Activity?, userId: String) {
        Router.getInstance().build("/main/user/information").withString("user_id", userId).navigation(activity)
    }

    fun startChat(activity: Activity?, userId: String) {
        // With a null activity nothing happens, because there is no context to open the
        // conversation from.
        activity ?: return
        RongIM.getInstance().startConversation(activity, Conversation.ConversationType.PRIVATE, userId, null, null)
    }

    fun requestVideoCall(activity: Activity?, userId: String) {
        // As with startChat, a null activity does nothing.
        activity ?: return
        CallLauncher.getInstance().startCall(activity, userId)
    }

    /**
     * The server sends one of the caller's greetings to the user as a chat message.
     */
    fun sayHi(activity: Activity, userId: String?) {
        // Code "200" shows the success toast; any other code shows the server's msg.
        HttpRequest.postEncryptJson(ApiUrls.AppUrls.sayHiUrl())
            .add("dUserId", userId)
            .asClass(BaseEntity::class.java)
            .subscribe({ ToastUtil.show(activity, if (it.code == "200") "打招呼成功" else it.msg) },
                { ToastUtil.show(activity, activity.getString(R.string.request_error)) })
    }

    companion object {
        /**
         * Created on first use; SYNCHRONIZED makes concurrent first calls share one instance.
         */
        private val manager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ActionManager() }

        @JvmStatic
        fun getInstance() = manager
    }
}
