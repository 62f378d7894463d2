/*
 * Builds every endpoint by joining a relative path onto baseUrl(). Because each function and get()
 * property computes on every call, a change to the stored override applies to the next request
 * without a restart. The outer object and the nested AppUrls share the private url() helper.
 * Screens call these as ApiUrls.AppUrls.rankUrl(), as RankActivity does, often choosing between a
 * pair by the switch.
 */
package unnamed

import android.content.Context
import com.veltedex.yiqudao.R
import com.veltedex.yiqudao.app.App

/**
 * The server's URLs, each built on the base URL setting: the string server_base_url, which the
 * SharedPreferences file "app_settings" overrides under "base_url". Where two names form a pair,
 * the first serves when FeatureSwitchHelper's "switch" is on (the V2 paths).
 */
object ApiUrls {

    @JvmStatic
    fun baseUrl(): String {
        val context = App.getContext()
        // getString returns null only when the key is absent, so only then does server_base_url
        // apply; any stored value is used as it is.
        val url = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE)
            .getString("base_url", null) ?: context.getString(R.string.server_base_url)
        // Adds a trailing slash when one is missing, so "host/api" becomes "host/api/" and the
        // relative paths join correctly.
        return if (url.endsWith("/")) url else "$url/"
    }

    /**
     * Paths are written without a leading slash because baseUrl() already ends in one; preferences
     * are read again on every call.
     */
    private fun url(path: String) = baseUrl() + path

    // 通话
    fun getUserInfoUrl() = url("app/api/user/getUserByIdV2")
    fun getUserInfoUrlLegacy() = url("app/api/user/getUserById")
    fun getWhetherCallUrl() = url("app/api/call/whetherCall")
    fun getRtmToken() = url("app/api/agora/rtmTokenV2")
    fun getRtmTokenLegacy() = url("app/api/agora/rtmToken")
    /**
     * These are get() properties, not stored vals, so they recompute on each read instead of
     * fixing the URL when the object is first initialized.
     */
    val CallInfo get() = url("app/api/call/callInfo")
    val UserEvaluateCall get() = url("app/api/call/evaluate")
    val NewOtherUserInfo get() = url("app/api/call/otherUserInfoV2")
    val OtherUserInfo get() = url("app/api/call/otherUserInfo")

    // 聊天
    fun getTalkNumberUrl() = url("app/api/chat/talkNumber")
    fun getMsgNumUrl() = url("app/api/chat/msgNum")

    // 视频、首页、搜索
    fun getSwitchedVideoUrl() = url("app/api/video/videoListV2")
    fun getVideoUrl() = url("app/api/video/videoList")
    fun videoPlaceSwitchUrl() = url("app/api/video/videoPlaceV2")
    fun videoPlaceUrl() = url("app/api/video/videoPlace")
    fun userListSwitchUrl() = url("app/api/home/userListV2")
    fun userListUrl() = url("app/api/home/userList")
    fun searchUserSwitchUrl() = url("app/api/home/searchUserV2")
    fun searchUserUrl() = url("app/api/home/searchUser")
    fun secretFileSwitchUrl() = url("app/api/user/secretFileV2")
    fun secretFileUrl() = url("app/api/user/secretFile")

    // 我的
    fun getUserInfoById() = url("app/api/mine/userInfoV2")
    fun getBasicUserInfoById() = url("app/api/mine/userInfo")
    fun getStatisticsInfo() = url("app/api/mine/statisticsV2")
    fun getBasicStatisticsInfo() = url("app/api/mine/statistics")
    fun getUpdateDisturbFlag() = url("app/api/mine/updateDisturbFlag")
    fun getGiftRecordUrlV2() = url("app/api/gift/giftRecordV2")
    fun getGiftRecordUrl() = url("app/api/gift/giftRecord")
    fun getMyGiftUrlV2() = url("app/api/gift/myGiftV2")
    fun getMyGiftUrl() = url("app/api/gift/myGift")
    /**
     * Returns the invite list path and is computed on each read like the other getters.
     */
    val apiUrl get() = url("app/api/invite/list")

    // 认证
    fun getApplyAuthUrl() = url("app/api/auth/applyAuth")
    fun getOtherUserUrl() = url("app/api/auth/otherUserV2")
    fun getLegacyOtherUserUrl() = url("app/api/auth/otherUser")
    fun getCallChreSageUrl() = url("app/api/auth/callChreSage")
    fun getUploadVideoUrl() = url("app/api/auth/uploadVideo")
    fun getSaveChargeUrl() = url("app/api/auth/saveCharge")

    // 注册
    val GET_RANDOM_NICKNAME get() = url("app/api/user/getRandomNickname")
    /**
     * SWITCH_REGISTER and REGISTER form a V2/plain pair like the function pairs, expressed as
     * getters.
     */
    val SWITCH_REGISTER get() = url("app/api/user/registerV2")
    val REGISTER get() = url("app/api/user/register")

    /**
     * As a nested object, AppUrls can call the outer private url(), so both groups share one base
     * URL.
     */
    object AppUrls {
        // 登录、账号
        fun sendVerificationCodeUrl() = url("app/api/user/sendVerificationCode")
        // In this group, the V2 path comes first and its counterpart carries the Legacy suffix.
        fun loginByPhoneCodeUrl() = url("app/api/user/loginByPhoneCodeV2")
        fun loginByPhoneCodeUrlLegacy() = url("app/api/user/loginByPhoneCode")
        fun loginByTokenUrl() = url("app/api/user/loginByTokenV2")
        fun loginByTokenUrlLegacy() = url("app/api/user/loginByToken")
        fun loginByOpenIdUrl() = url("app/api/user/loginByOpenIdV2")
        fun loginByOpenIdUrlLegacy() = url("app/api/user/loginByOpenId")
        fun logoutUrl() = url("app/api/user/logout")
        fun cancelAccountUrl() = url("app/api/user/cancelAccount")
        fun settingsMenuUrl() = url("app/api/settings/menu")

        // 启动数据
        fun basicInfoUrl() = url("app/api/basic/basicInfo")
        fun offlineSecondsUrl() = url("app/api/basic/offlineSeconds")
        fun chargeStageUrl() = url("app/api/basic/chargeStage")
        fun externalUrl() = url("app/api/basic/external")

        // 首页、签到
        fun switchBannerUrl() = url("app/api/home/bannerV2")
        fun bannerUrl() = url("app/api/home/banner")
        fun switchRecommendUrl() = url("app/api/home/recommendV2")
        fun recommendUrl() = url("app/api/home/recommend")
        fun signInfoUrl() = url("app/api/sign/signInfo")
        fun signInUrl() = url("app/api/sign/signIn")
        fun rankUrl() = url("app/api/home/rank")
        fun sayHiUrl() = url("app/api/chat/sayHi")

        // 用户资料、关注、拉黑、举报
        fun userInfoV2() = url("app/api/user/userInfoV2")
        fun getUserInfo() = url("app/api/user/userInfo")
        fun secretFilesV2() = url("app/api/user/secretFilesV2")
        fun getSecretFiles() = url("app/api/user/secretFiles")
        fun visitV2() = url("app/api/user/visitV2")
        fun visit() = url("app/api/user/visit")
        fun followUserV2() = url("app/api/user/followV2")
        fun followUser() = url("app/api/user/follow")
        fun unfollowUserV2() = url("app/api/user/unfollowV2")
        fun unfollowUser() = url("app/api/user/unfollow")
        fun switchedFollowUrl() = url("app/api/friend/followV2")
        fun followUrl() = url("app/api/friend/follow")
        fun switchedUserListUrl() = url("app/api/friend/userListV2")
        fun userListUrl() = url("app/api/friend/userList")
        // These two return the blacklist add paths; the sign-in paths are signInfoUrl and
        // signInUrl above.
        fun signInfoV2() = url("app/api/blacklist/addV2")
        fun signInfo() = url("app/api/blacklist/add")
        val getBlackLISTSwitched get() = url("app/api/blacklist/listV2")
        val getBlackLIST get() = url("app/api/blacklist/list")
        val removeUserByIdSwitched get() = url("app/api/blacklist/removeV2")
        val removeUserById get() = url("app/api/blacklist/remove")
        fun switchReportTypeListUrl() = url("app/api/report/typeListV2")
        fun reportTypeListUrl() = url("app/api/report/typeList")
        fun switchReportUrl() = url("app/api/report/reportV2")
        fun reportUrl() = url("app/api/report/report")

        // 通话
        fun getTargetPeerFlg() = url("app/api/call/targetPeerFlag")
        // callPeerFlagV4 has no plain partner in this object.
        fun callPeerFlagV4() = url("app/api/call/callPeerFlagV4")
        fun getMyDefault() = url("app/api/call/myDefault")

        // 礼物
        fun getGiftList() = url("app/api/gift/giftList")
        // @JvmStatic lets Java call ApiUrls.AppUrls.giveGiftUrl() without going through INSTANCE;
        // the same holds for the user info pair below.
        @JvmStatic fun giveGiftUrlAlt() = url("app/api/gift/giveGiftV2")
        @JvmStatic fun giveGiftUrl() = url("app/api/gift/giveGift")
        fun getSwitchStatisticsUrl() = url("app/api/gift/statisticsV2")
        fun getStatisticsUrl() = url("app/api/gift/statistics")

        // 编辑资料、相册、视频
        fun jobListUrl() = url("app/api/info/jobList")
        fun labelList() = url("app/api/info/labelList")
        @JvmStatic fun switchedUserInfoUrl() = url("app/api/info/userInfoV2")
        @JvmStatic fun userInfoUrl() = url("app/api/info/userInfo")
        fun switchedUpdateInfoUrl() = url("app/api/info/updateInfoV2")
        fun updateInfoUrl() = url("app/api/info/updateInfo")
        fun getSwitchAlbumUrl() = url("app/api/mine/albumV2")
        fun getAlbumUrl() = url("app/api/mine/album")
        // MyAlbumActivity.loadPhotos picks between this pair by the switch.
        fun switchMineFilesUrl() = url("app/api/mine/filesV2")
        fun mineFilesUrl() = url("app/api/mine/files")
        // MyAlbumActivity.deletePhoto picks between this pair by the switch.
        fun switchDeleteFilesUrl() = url("app/api/mine/deleteFilesV2")
        fun deleteFilesUrl() = url("app/api/mine/deleteFiles")
        fun switchVideoUrl() = url("app/api/mine/videoV2")
        fun videoUrl() = url("app/api/mine/video")

        // 打招呼
        fun talkListUrl() = url("app/api/talk/list")
        fun addTalkUrl() = url("app/api/talk/add")
        fun updateTalkUrl() = url("app/api/talk/update")
        fun deleteTalkUrl() = url("app/api/talk/delete")

        // 意见反馈
        fun feedbackOptionsAlt() = url("app/api/feedback/optionsV2")
        fun feedbackOptions() = url("app/api/feedback/options")
        fun feedbackSubmitAlt() = url("app/api/feedback/submitV2")
        fun feedbackSubmit() = url("app/api/feedback/submit")
    }
}
