package unnamed

import android.net.Uri
import io.rong.imkit.RongIM
import io.rong.imlib.model.UserInfo

/**
 * Hands a user's name and portrait to the IM kit, which shows them in conversations.
 */
class UserCacheManager private constructor() {

    /**
     * Overwrites the kit's cached entry for this id, so the latest name and portrait win.
     */
    fun cacheUser(id: String, name: String, portrait: String) {
        RongIM.getInstance().refreshUserInfoCache(UserInfo(id, name, Uri.parse(portrait)))
    }

    companion object {
        private val instance = UserCacheManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
