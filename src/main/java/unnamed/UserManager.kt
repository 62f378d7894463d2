/*
 * Holds app and session values on one shared, lazily created instance, each in a delegated
 * preference property with a string key and a default. User and external records are stored as
 * Gson JSON strings. Save methods serialize entities into them, getters parse them back on every
 * call, and an empty string means there is no record. A check-in day is stored as a yyyy-MM-dd
 * string and compared with today.
 */
package unnamed

import com.google.gson.Gson
import com.veltedex.yiqudao.app.App
import com.veltedex.yiqudao.entity.BannerEntity
import com.veltedex.yiqudao.entity.BasicEntity
import com.veltedex.yiqudao.entity.ChannelSwitchEntity
import com.veltedex.yiqudao.entity.ChargeStageEntity
import com.veltedex.yiqudao.entity.ExternalEntity
import com.veltedex.yiqudao.entity.GreetEntity
import com.veltedex.yiqudao.entity.UserEntity
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.LazyThreadSafetyMode

class UserManager private constructor() {
    /**
     * JSON of UserEntity.DataBean written by saveUserData; clearSession empties it, and
     * getUserData then returns null.
     */
    var userDataInfo: String by PreferenceDelegate(App.Companion.getContext(), "userDataInfoString", "")
    /**
     * JSON of ExternalEntity.Data; while it is empty, getExternalEntity builds defaults instead of
     * parsing.
     */
    var externalData: String by PreferenceDelegate(App.Companion.getContext(), "externalData", "")
    var rongToken: String by PreferenceDelegate(App.Companion.getContext(), "rongToken", "")
    var agoraRtmToken: String by PreferenceDelegate(App.Companion.getContext(), "agoraRtmToken", "")
    var token: String by PreferenceDelegate(App.Companion.getContext(), "token", "")
    var wxCode: String by PreferenceDelegate(App.Companion.getContext(), "wxCode", "")
    var aLoOc: String by PreferenceDelegate(App.Companion.getContext(), "aLoOc", "0")
    var aLoSms: String by PreferenceDelegate(App.Companion.getContext(), "aLoSms", "1")
    var aLoWx: String by PreferenceDelegate(App.Companion.getContext(), "aLoWx", "1")
    var bannerInfoBean: BannerEntity.DataBean.BannerInfoBean by PreferenceDelegate(
        App.Companion.getContext(),
        "bannerInfoBean",
        BannerEntity.DataBean.BannerInfoBean()
    )
    var advertUrlJson: ChannelSwitchEntity.Value.AdvertUrlJson by PreferenceDelegate(
        App.Companion.getContext(),
        "advertUrlJson",
        ChannelSwitchEntity.Value.AdvertUrlJson()
    )
    var talkData: GreetEntity.DataBean by PreferenceDelegate(App.Companion.getContext(), "talkData", GreetEntity.DataBean())
    var visitPath: String by PreferenceDelegate(App.Companion.getContext(), "visitPath", "")
    var tariffStageInfoBean: List<ChargeStageEntity.DataBean.TariffStageInfoBean> by
        PreferenceDelegate<List<ChargeStageEntity.DataBean.TariffStageInfoBean>>(
            App.Companion.getContext(),
            "TariffStageInfoBean",
            mutableListOf<ChargeStageEntity.DataBean.TariffStageInfoBean>()
        )
    var giftInfo: List<BasicEntity.Data.GiftInfo> by
        PreferenceDelegate<List<BasicEntity.Data.GiftInfo>>(App.Companion.getContext(), "giftInfo", mutableListOf<BasicEntity.Data.GiftInfo>())
    var jobInfo: List<BasicEntity.Data.JobInfo> by
        PreferenceDelegate<List<BasicEntity.Data.JobInfo>>(App.Companion.getContext(), "jobInfo", mutableListOf<BasicEntity.Data.JobInfo>())
    var labelInfo: List<BasicEntity.Data.LabelInfo> by
        PreferenceDelegate<List<BasicEntity.Data.LabelInfo>>(App.Companion.getContext(), "labelInfo", mutableListOf<BasicEntity.Data.LabelInfo>())
    var lightening: Float by PreferenceDelegate(App.Companion.getContext(), "lightening", 0.7f)
    var smoothenss: Float by PreferenceDelegate(App.Companion.getContext(), "smoothenss", 0.5f)
    var redness: Float by PreferenceDelegate(App.Companion.getContext(), "redness", 0.1f)
    var contrast: Int by PreferenceDelegate(App.Companion.getContext(), "contrast", 1)
    var offlineSeconds: Long by PreferenceDelegate(App.Companion.getContext(), "offlineSeconds", 300L)
    var checkIn: String by PreferenceDelegate(App.Companion.getContext(), "checkIn", "")

    companion object {
        // SYNCHRONIZED lazy means concurrent first reads still create only one UserManager.
        val instance: UserManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { UserManager() }
    }

    /**
     * Stores today in the default time zone with the same pattern isCheckedInToday uses, so the
     * two strings compare directly.
     */
    fun saveCheckInDate() {
        val date = Date(System.currentTimeMillis())
        checkIn = SimpleDateFormat("yyyy-MM-dd").format(date)
    }


    fun saveExternalData(data: ExternalEntity.Data) {
        externalData = Gson().toJson(data)
    }

    fun saveUserData(
        userData: UserEntity.DataBean,
    ) {
        userDataInfo = Gson().toJson(userData)
    }

    /**
     * Replaces only the userInfo part of the stored user record. It builds on the parsed
     * userDataInfo, so saveUserData must have run first.
     */
    fun saveUserInfo(userInfoString: String) {
        val userInfoBean =
            Gson().fromJson(userInfoString, UserEntity.DataBean.UserInfoBean::class.java)
        val userDataBean = Gson().fromJson(userDataInfo, UserEntity.DataBean::class.java)
        userDataBean.userInfo = userInfoBean
        saveUserData(userDataBean)
    }

    /**
     * Empties the tokens, the user record and the check-in day; wxCode, externalData and the
     * cached lists keep their values.
     */
    fun clearSession() {
        rongToken = ""
        agoraRtmToken = ""
        token = ""
        userDataInfo = ""
        checkIn = ""
    }

    /**
     * The fallback's four link fields are ApiUrls.baseUrl() plus a fixed path, and the fallback is
     * not written to externalData.
     */
    fun getExternalEntity(): ExternalEntity.Data {
        return if (externalData.isEmpty()) {
            ExternalEntity.Data().apply {
                firstSc = ApiUrls.baseUrl() + "slices"
                agreement = ApiUrls.baseUrl() + "agreement"
                waet = ApiUrls.baseUrl() + "recharge"
                privacy = ApiUrls.baseUrl() + "privacy"
            }
        } else {
            Gson().fromJson(externalData, ExternalEntity.Data::class.java)
        }
    }

    /**
     * Each call parses a new DataBean, so changes to the returned object are only kept once it is
     * passed to saveUserData.
     */
    fun getUserData(): UserEntity.DataBean? {
        return if (userDataInfo.isEmpty()) {
            null
        } else {
            Gson().fromJson(userDataInfo, UserEntity.DataBean::class.java)
        }
    }

    /**
     * Returns null when no user record is stored; otherwise returns the userInfo of a freshly
     * parsed record.
     */
    fun getUserInfo(): UserEntity.DataBean.UserInfoBean? =
        getUserData()?.run {
            getUserData()?.userInfo
        }

    /**
     * True only if the stored day equals today's formatted day; for example, a value saved before
     * midnight turns false after it.
     */
    fun isCheckedInToday(): Boolean {
        val date = Date(System.currentTimeMillis())
        return if (checkIn == "") {
            false
        } else {
            checkIn == SimpleDateFormat("yyyy-MM-dd").format(date)
        }
    }
}
