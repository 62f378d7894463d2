package unnamed

import android.content.Intent
import com.veltedex.yiqudao.app.App

/**
 * Sends an action (e.g. "ACTION_BEAUTY_WHITENING") as a broadcast inside the app's own package.
 */
class ActionBus private constructor() {
    fun post(action: String) {
        val context = App.getContext()
        // setPackage limits delivery, so only receivers in this app's package get the broadcast.
        context.sendBroadcast(Intent(action).setPackage(context.packageName))
    }

    companion object {
        private val instance = ActionBus()

        @JvmStatic
        fun getInstance(): ActionBus = instance
    }
}
