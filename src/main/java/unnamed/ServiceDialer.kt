package unnamed

import android.content.Context

/**
 * The call button while the "switch" flag is off: video calls are not offered then, so the user is
 * told so instead of dialing.
 */
class ServiceDialer private constructor() {

    /**
     * Shows the same notice for any user; nothing is dialed and no state changes.
     */
    fun dial(context: Context, userId: String) {
        ToastUtil.show(context, "视频通话暂未开放")
    }

    companion object {
        private val instance = ServiceDialer()

        @JvmStatic
        fun getInstance(): ServiceDialer = instance
    }
}
