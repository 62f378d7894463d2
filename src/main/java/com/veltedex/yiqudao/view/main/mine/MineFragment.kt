/*
 * Builds the current user's profile screen: avatar, name, age, relationship counts, wallet
 * balance, verification status and a do-not-disturb switch, plus click handlers that route to
 * other screens. Both onResume and pull-to-refresh call loadUserAndStatistics, which merges two
 * encrypted POST requests into one stream and hands each result, by its type, to bindUserInfo or
 * bindStatistics. When the "switch" feature flag is on, loadApplyAuthInfo also runs and sets the
 * verification row's tail text. The disturbed field is state shared by bindUserData and
 * updateDisturbFlag, and each change to it goes through updateDisturbState, which also logs
 * CallService in or out.
 */
package com.veltedex.yiqudao.view.main.mine

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.kongzue.dialog.v3.TipDialog
import com.veltedex.yiqudao.R
import com.veltedex.yiqudao.base.fragment.BaseFragment
import com.veltedex.yiqudao.entity.ApplyAuthInfo
import com.veltedex.yiqudao.entity.OtherUserEntity
import com.veltedex.yiqudao.entity.StatisticsInfoEntity
import kotlinx.android.synthetic.main.fragment_main_mine.view.*
import unnamed.ApiUrls
import unnamed.BalanceHelper
import unnamed.CallLauncher
import unnamed.CallService
import unnamed.FeatureSwitchHelper
import unnamed.HttpRequest
import com.bumptech.glide.Glide
import io.reactivex.rxjava3.core.Observable
import unnamed.Router
import unnamed.TimeFormatter
import unnamed.UserCacheManager
import unnamed.UserManager
import unnamed.HttpLifecycle
import unnamed.ToastUtil

class MineFragment : BaseFragment() {
    override fun getLayoutId() = R.layout.fragment_main_mine
    /**
     * Mirrors the server's disturbFlag (true when it equals 1). updateDisturbFlag reads it to
     * choose the opposite value to send.
     */
    private var disturbed = false

    override fun initData() {
        super.initData()
        // Refresh repeats the same loading as onResume. The refresh indicator is closed by the
        // handlers of loadUserAndStatistics, not here.
        rootView.refresher_mine.setOnRefreshListener {
            loadUserAndStatistics()

            if (FeatureSwitchHelper.getInstance().getBoolean("switch")) {
                loadApplyAuthInfo()
            }
        }
    }

    override fun initView() {
        super.initView()
        TipDialog.build(activity as AppCompatActivity)
        rootView.mine_toolbar_settings.setOnClickListener {
            Router.getInstance().build("/home/main/system_settings").navigation()
        }

        rootView.mine_avatar.setOnClickListener {
            // With no cached user, the safe call passes a null user_id extra to the route.
            val user = UserManager.instance.getUserInfo()
            Router.getInstance().build("/main/user/information")
                .withString("user_id", user?.userId)
                .navigation()
        }

        rootView.mine_nickname.setOnClickListener {
            Router.getInstance().build("/home/main/edit_information").navigation()
        }

        rootView.mine_edit.setOnClickListener {
            Router.getInstance().build("/home/main/edit_information").navigation()
        }

        // The page_index values 0 to 3 are paired with the friend, follow, fan and visitor
        // counters.
        rootView.mine_friend.setOnClickListener {
            openFriendPage(0)
        }

        rootView.mine_follow.setOnClickListener {
            openFriendPage(1)
        }

        rootView.mine_fan.setOnClickListener {
            openFriendPage(2)
        }

        rootView.mine_visitor.setOnClickListener {
            openFriendPage(3)
        }

        rootView.mine_item_wallet.setOnClickListener {
            BalanceHelper.openWallet()
        }

        rootView.mine_item_gift.setOnClickListener {
            Router.getInstance().build("/home/mine/gift").navigation()
        }

        rootView.mine_item_authentication.setOnClickListener {
            Router.getInstance().build("/home/main/my_verify").navigation()
        }

        rootView.mine_item_album.setOnClickListener {
            Router.getInstance().build("/home/main/my_album").navigation()
        }

        rootView.mine_item_video.setOnClickListener {
            Router.getInstance().build("/home/main/my_video").navigation()
        }

        rootView.mine_item_beauty.setOnClickListener {
            context?.let {
                // Opens beauty settings only after CallLauncher reports the call permissions as
                // granted. A cancel only shows a toast, with no navigation.
                CallLauncher.getInstance().ensureCallPermissions(it, object : CallLauncher.CallPermissionCallback {
                    override fun onSuccess() {
                        Router.getInstance().build("/chat/beauty/settings").navigation()
                    }

                    override fun onCancel() {
                        ToastUtil.show(this@MineFragment.requireContext(), "请打开相应权限后重试！")
                    }
                })
            }
        }

        rootView.mine_item_help.setOnClickListener {
            Router.getInstance().build("/home/main/help_feedback/question_feedback").navigation()
        }

        rootView.mine_item_disturb.setSwitchListener {
            updateDisturbFlag()
        }

        // Wallet and gift rows depend on the flag as read once in initView. Later flag changes do
        // not update them until the view is rebuilt.
        rootView.mine_item_wallet.visibility = if (FeatureSwitchHelper.getInstance().getBoolean("switch")) View.VISIBLE else View.GONE
        rootView.mine_item_gift.visibility = if (FeatureSwitchHelper.getInstance().getBoolean("switch")) View.VISIBLE else View.GONE
    }

    override fun onResume() {
        super.onResume()
        loadUserAndStatistics()

        if (FeatureSwitchHelper.getInstance().getBoolean("switch")) {
            loadApplyAuthInfo()
        }
    }

    //    查询用户申请认证状态
    private fun loadApplyAuthInfo() {
        // Failures are swallowed by the empty error handler. Only a response with code "200"
        // reaches showAuthStatus.
        HttpRequest
            .postEncryptJson(ApiUrls.getApplyAuthUrl())
            .asClass(ApplyAuthInfo::class.java)
            .let { HttpLifecycle.bind(it, this) }
            .subscribe({ response ->
                if (response.code == "200") {
                    showAuthStatus(response)
                }
            }, { _ ->

            })
    }

    private fun loadUserAndStatistics() {
        val userInfo =
            HttpRequest
                .postEncryptJson(if (FeatureSwitchHelper.getInstance().getBoolean("switch")) ApiUrls.getUserInfoById() else ApiUrls.getBasicUserInfoById())
                .asClass(OtherUserEntity::class.java)
        val statistics =
            HttpRequest
                .postEncryptJson(if (FeatureSwitchHelper.getInstance().getBoolean("switch")) ApiUrls.getStatisticsInfo() else ApiUrls.getBasicStatisticsInfo())
                .asClass(StatisticsInfoEntity::class.java)

        // merge emits each response as it arrives, in either order. The when dispatches by runtime
        // type. An error in either request ends the stream and marks the refresh failed.
        // Completion, after both requests finish, marks it successful.
        Observable.merge(userInfo, statistics)
            .let { HttpLifecycle.bind(it, this) }
            .subscribe({ response ->
                when (response) {
                    is OtherUserEntity -> bindUserInfo(response)
                    is StatisticsInfoEntity -> bindStatistics(response)
                }
            }, { _ ->
                rootView.refresher_mine.finishRefresh(false)
            }, {
                rootView.refresher_mine.finishRefresh(true)
            })
    }

    private fun updateDisturbFlag() {
        // The dialog is never auto-dismissed; the success and error handlers close it.
        showWaitDialog()

        val params = HttpRequest
            .postEncryptJson(ApiUrls.getUpdateDisturbFlag())
            .add("disturbFlag", if (disturbed) 0 else 1)
        val observable = params.asClass(OtherUserEntity::class.java)
        HttpLifecycle.bind(observable, this).subscribe({ entity ->
            dismissWaitDialog()
            // Keeps UserManager's cached user JSON in step with the server's copy after the
            // change.
            UserManager.instance.saveUserInfo(Gson().toJson(entity.data.userInfo))
            // The state comes from the response, not from the value sent, so if the server keeps
            // the old flag the icon and CallService state stay as they were.
            disturbed = entity.data.userInfo.disturbFlag == 1
            updateDisturbState(disturbed)
        }, { _ ->
            dismissWaitDialog()
            ToastUtil.show(requireContext(), getString(R.string.request_error))
        })
    }

    /**
     * The only caller uses the default, so the dialog stays up until dismissWaitDialog closes it.
     */
    private fun showWaitDialog(autoDismiss: Boolean = false) {
        if (autoDismiss) {
            TipDialog.build(activity as AppCompatActivity)
                .show()
        } else {
            TipDialog.build(activity as AppCompatActivity)
                .showNoAutoDismiss()
        }
    }

    fun dismissWaitDialog() {
        TipDialog.dismiss()
    }

    private fun bindUserInfo(otherUserEntity: OtherUserEntity) {
        if (otherUserEntity.code == "200") {
            // The cached avatar is the base path joined to the file name by plain concatenation,
            // e.g. "p/" and "a.jpg" give "p/a.jpg".
            UserCacheManager.getInstance()
                .cacheUser(
                    otherUserEntity.data.userInfo.userId,
                    otherUserEntity.data.userInfo.userName,
                    otherUserEntity.data.visitPath + otherUserEntity.data.userInfo.headImage
                )
            UserManager.instance.saveUserInfo(Gson().toJson(otherUserEntity.data.userInfo))

            bindUserData(otherUserEntity.data)
            // This ends the refresh on a good user response, before the merged stream completes. A
            // non-200 code ends it as failed even though the stream itself succeeded.
            rootView.refresher_mine.finishRefresh(true)
        } else {
            rootView.refresher_mine.finishRefresh(false)
        }
    }

    private fun bindUserData(userData: OtherUserEntity.Data) {

        // The disturb row is shown only when the feature flag is on.
        rootView.mine_item_disturb.visibility = if (FeatureSwitchHelper.getInstance().getBoolean("switch")) View.VISIBLE else View.GONE

        // Re-reading the flag on every load also reruns updateDisturbState, so each refresh calls
        // CallService login or logout again.
        disturbed = userData.userInfo.disturbFlag == 1
        updateDisturbState(disturbed)

        Glide.with(this@MineFragment)
            .load(userData.visitPath + userData.userInfo.headImage)
            .placeholder(R.mipmap.default_avatar)
            .error(R.mipmap.default_avatar)
            .into(rootView.mine_avatar)
        rootView.mine_nickname.text = userData.userInfo.userName
        rootView.nick_id_mine.text = getString(R.string.show_id, userData.userInfo.showId)

        rootView.mine_age_text.text = TimeFormatter.convertAgeYear(userData.userInfo.birthyear)

        // setCompoundDrawables uses the drawable's own bounds, so setBounds gives the icon its
        // intrinsic size. Unlike setCompoundDrawablesWithIntrinsicBounds, it would draw the icon
        // with empty bounds otherwise.
        ContextCompat.getDrawable(
            rootView.context,
            if (userData.userInfo.sex == "1") R.mipmap.ic_male_white else R.mipmap.ic_female_white
        )?.apply {
            setBounds(0, 0, intrinsicWidth, intrinsicHeight)
            rootView.mine_age_text.setCompoundDrawables(this, null, null, null)
        }

        rootView.mine_age_text.setBackgroundResource(if (userData.userInfo.sex == "1") R.drawable.shape_gradient_blue else R.drawable.shape_gradient_pink)
        // Sex "1" hides every verification-related row. Otherwise those rows follow the feature
        // flag and goddessFlag.
        if (userData.userInfo.sex == "1") {
            rootView.mine_certification.visibility = View.GONE
            rootView.mine_item_authentication.visibility = View.GONE
            rootView.mine_item_video.visibility = View.GONE
            rootView.mine_item_album.visibility = View.GONE
            rootView.mine_item_hi.visibility = View.GONE
        } else {
            rootView.mine_item_authentication.visibility = if (FeatureSwitchHelper.getInstance().getBoolean("switch")) View.VISIBLE else View.GONE
            rootView.mine_item_hi.visibility = if (FeatureSwitchHelper.getInstance().getBoolean("switch")) View.VISIBLE else View.GONE
            if (userData.userInfo.goddessFlag == "1") {
                // For goddessFlag "1", the tail text shows chre as an Int through the
                // mine_cash_value format.
                rootView.mine_item_authentication.setTailText(getString(R.string.mine_cash_value, userData.userInfo.chre.toInt()))

                rootView.mine_certification.visibility = View.VISIBLE
                // Already-verified users get no red dot on the verification row.
                rootView.mine_item_authentication.setPoint(View.GONE)
            } else {
                rootView.mine_certification.visibility = View.GONE
            }
        }

        // The listener is set again on each load and captures this userData, so taps use the
        // goddessFlag from the latest load. Unverified users are sent to the verify page with a
        // toast instead of the hi page.
        rootView.mine_item_hi.setOnClickListener {
            val routePath: String
            if (userData.userInfo.goddessFlag == "1") {
                routePath = "/view/main/mine/hi/path"
            } else {
                routePath = "/home/main/my_verify"
                ToastUtil.show(requireContext(), getString(R.string.please_real_name_verify))
            }

            Router.getInstance().build(routePath).navigation()
        }
    }

    /**
     * On a non-200 code the previous counts stay on screen. Ending the refresh is left to the
     * merged stream's handlers.
     */
    private fun bindStatistics(statisticsInfoEntity: StatisticsInfoEntity) {
        if (statisticsInfoEntity.code == "200") {
            rootView.mine_friend.setRelationshipNumText(statisticsInfoEntity.data.statisticsInfo.friendNum.toString())
            rootView.mine_follow.setRelationshipNumText(statisticsInfoEntity.data.statisticsInfo.followNum.toString())
            rootView.mine_fan.setRelationshipNumText(statisticsInfoEntity.data.statisticsInfo.fansNum.toString())
            rootView.mine_visitor.setRelationshipNumText(statisticsInfoEntity.data.statisticsInfo.visitNum.toString())

            // The wallet row's tail shows the juzi value through the mine_juzi string format.
            rootView.mine_item_wallet.setTailText(
                getString(
                    R.string.mine_juzi,
                    statisticsInfoEntity.data.statisticsInfo.juzi
                )
            )
        }
    }

    private fun showAuthStatus(response: ApplyAuthInfo) {
        // The caller has already checked this code. The check keeps the method safe to call on its
        // own.
        if (response.code != "200") return
        val authentication = response.data
        // Here goddessFlag is an Int, while the user info compares it as a String. -1 and 2 show
        // the red dot, 0 shows the pending text, and any other value, such as 1, leaves the row as
        // bindUserData set it.
        when (authentication.goddessFlag) {
            -1 -> {
                rootView.mine_item_authentication.setTailText(R.string.mine_append)
                rootView.mine_item_authentication.setPoint(View.VISIBLE)
            }
            0 -> {
                rootView.mine_item_authentication.setTailText(R.string.mine_verifying)
            }
            2 -> {
                rootView.mine_item_authentication.setTailText(R.string.mine_verify_failed)
                rootView.mine_item_authentication.setPoint(View.VISIBLE)
            }
        }
    }

    private fun updateDisturbState(isChecked: Boolean) {
        // Checked means disturb on: the icon switches and CallService is logged out, so calls
        // stop. Unchecked logs it back in.
        rootView.mine_item_disturb.setDrawable(if (isChecked) R.mipmap.ic_disturb else R.mipmap.ic_not_disturb)
        if (isChecked) {
            CallService.getInstance().logout(null)
        } else {
            CallService.getInstance().login()
        }
    }

    private fun openFriendPage(type: Int) {
        // The target page reads page_index to choose which tab to open.
        Router.getInstance().build("/home/main/my_friend")
            .withInt("page_index", type)
            .navigation()
    }
}
