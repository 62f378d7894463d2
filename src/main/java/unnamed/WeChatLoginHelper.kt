package unnamed

import com.tencent.mm.opensdk.openapi.IWXAPI
import com.veltedex.yiqudao.app.App

/**
 * WeChat sign-in: the code WeChat hands back is kept in UserManager.wxCode, and the sign-in
 * screen logs in with it when it resumes.
 */
class WeChatLoginHelper private constructor() {

    /** Starts WeChat sign-in; false when WeChat is not installed. */
    val isAvailable: Boolean
        get() = IWXAPI.createWXAPI(App.getContext(), "YOUR_WECHAT_APP_ID").run {
            // The request goes out only when WeChat is installed, since && short-circuits; the
            // code is kept only when errCode is 0.
            isWXAppInstalled && sendAuthReq("snsapi_userinfo") { errCode, code ->
                if (errCode == 0) UserManager.instance.wxCode = code
            }
        }

    companion object {
        private val instance = WeChatLoginHelper()

        @JvmStatic
        fun getInstance() = instance
    }
}
