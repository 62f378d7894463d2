package unnamed

import com.veltedex.yiqudao.entity.StatisticsInfoEntity

/**
 * The balance and the server's web pages (ExternalEntity URLs: recharge, wallet, agreement,
 * privacy; banner and menu targets), shown in PrivacyPolicyActivity. There is no in-app billing:
 * recharge is a page of the server.
 */
object BalanceHelper {
    /** The balance as the server last reported it; empty until refresh() has an answer. */
    @Volatile
    var balance: String = ""
        private set

    @JvmStatic
    fun openRecharge() = openUrl(UserManager.instance.getExternalEntity().waet)

    /**
     * When yzlj is null, the wallet opens the recharge URL instead.
     */
    fun openWallet() = UserManager.instance.getExternalEntity().run { openUrl(yzlj ?: waet) }

    fun openAgreement() = openUrl(UserManager.instance.getExternalEntity().agreement)

    fun openPrivacy() = openUrl(UserManager.instance.getExternalEntity().privacy)

    /** A path of the server (a banner's target) or a whole URL. */
    fun openPath(path: String) = openUrl(if (path.startsWith("http")) path else ApiUrls.baseUrl() + path.removePrefix("/"))

    /**
     * Every page opens through the same route, with the URL passed as its "url" extra.
     */
    fun openUrl(url: String) {
        Router.getInstance().build("/home/main/system_settings/privacy_policy").withString("url", url).navigation()
    }

    /** Re-reads the balance from the server. */
    fun refresh() {
        // The "switch" flag chooses the full statistics endpoint; when it is off, the basic one is
        // used. A failure only logs and keeps the old balance.
        HttpRequest.postEncryptJson(
            if (FeatureSwitchHelper.getInstance().getBoolean("switch")) ApiUrls.getStatisticsInfo()
            else ApiUrls.getBasicStatisticsInfo()
        ).asClass(StatisticsInfoEntity::class.java).subscribe({
            // Only an answer with code "200" replaces the balance.
            if (it.code == "200") balance = it.data.statisticsInfo.juzi
        }, { Logger.log("余额刷新失败") })
    }
}
