/*
 * Starts a paid video call to a peer through a shared singleton. The path runs: check the feature
 * switch, do-not-disturb and camera/microphone permissions; ask the server for the caller's call
 * flag; then check whether the peer is online over the RTM service. An offline peer may first get
 * a dialog suggesting other users; the flow ends by fetching a call id and routing to the dial
 * screen. Most steps use the `activityContext` stored by `startCall`, cast to `AppCompatActivity`,
 * so `startCall` must run first. The loading `TipDialog` shown by one step is dismissed in the
 * response handlers of the next.
 */
package unnamed

import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.PermissionUtils
import com.bumptech.glide.Glide
import android.Manifest
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import com.kongzue.dialog.v3.CustomDialog
import com.kongzue.dialog.v3.TipDialog
import com.makeramen.roundedimageview.RoundedImageView
import com.veltedex.yiqudao.R
import com.veltedex.yiqudao.base.widget.FontWeightTextView
import com.veltedex.yiqudao.entity.MatchUserEmpty
import com.veltedex.yiqudao.entity.WhetherCallEntity
import io.agora.rtm.ErrorInfo
import io.agora.rtm.ResultCallback
import unnamed.ApiUrls.AppUrls

class CallLauncher {
  /**
   * Holds the context of the most recent `startCall` caller; because the instance is a singleton,
   * a later `startCall` replaces it for any flow still in progress. Reading it before `startCall`
   * has run throws `UninitializedPropertyAccessException`.
   */
  lateinit var activityContext: Context
    private set


  /**
   * Chooses the next step from the server's `callFlag`. 0 sends the user to real-name
   * verification. 1 proceeds only if `callMin` parses above 2: "3" goes on to the online check,
   * while "2" shows the low-balance dialog. 2 shows the recharge dialog. Any other value shows the
   * generic error toast.
   */
  fun handleCallFlag(peerInfo: WhetherCallEntity.Data, userId: String) {
    when (peerInfo.callFlag) {
      0 -> {
        showToast(activityContext.getString(R.string.please_real_name_verify))
        Router.getInstance().build("/home/main/my_verify").navigation()
      }

      1 -> {
        if (Integer.parseInt(peerInfo.callMin) > 2) {
          checkUserOnline(userId)
        } else {
          showInsufficientBalanceDialog(activityContext as AppCompatActivity, userId)
        }
      }

      2 -> {
        showRechargeDialog(activityContext as AppCompatActivity)
      }

      else -> {
        showToast()
      }
    }
  }

  /**
   * Entry point after permissions are granted, and also used to call a user picked in the match
   * dialog. A non-"200" code shows the server's message, and a network error shows the default
   * toast.
   */
  private fun startVideoCall(userId: String) {

    TipDialog.build(activityContext as AppCompatActivity).show()

    val getTargetPeerFlg = HttpRequest.postEncryptJson(AppUrls.getTargetPeerFlg())
    getTargetPeerFlg.add("dUserId", userId)

    getTargetPeerFlg.asClass(WhetherCallEntity::class.java).subscribe({
      TipDialog.dismiss()
      if ("200" == it.code) {
        handleCallFlag(it.data, userId)
      } else {
        showToast(it.msg)
      }
    }, {
      TipDialog.dismiss()
      showToast()
    })
  }

  /**
   * CLEAR_TOP together with SINGLE_TOP reuses a dial screen that is already on the back stack
   * instead of stacking a second one. The `phone` argument carries the peer's user id.
   */
  private fun navigateToDial(callId: String, callMin: String, phone: String) {
    Router.getInstance()
      .build("/home/call/dial")
      .withString("talk_id", callId)
      .withString("talk_time", callMin)
      .withString("called_id", phone)
      .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
      .navigation(activityContext)
  }


  /**
   * Final server check before dialing; on "200" the returned `callId` and `callMin` go straight to
   * the dial screen. It also dismisses whatever loading dialog an earlier step left open.
   */
  private fun fetchCallEligibility(userId: String) {
    val peerFlag = HttpRequest.postEncryptJson(AppUrls.callPeerFlagV4())
    peerFlag.add("dUserId", userId)
    peerFlag.asClass(WhetherCallEntity::class.java).subscribe({
      TipDialog.dismiss()
      if ("200" == it.code) {
        navigateToDial(it.data.callId, it.data.callMin, userId)
      } else {
        showToast(it.msg)
      }
    }, {
      TipDialog.dismiss()
      showToast()
    })
  }

  /**
   * Checks only the two runtime permissions needed for a video call, without prompting the user.
   */
  private fun hasCallPermissions(): Boolean {
    return PermissionUtils.isGranted(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
  }

  /**
   * Runs when the peer is offline or the status query failed. The suggestion dialog appears only
   * when the list is non-empty and the current user's `sex` is "1". Every other outcome, including
   * a request error, falls through to `fetchCallEligibility`, so this request never blocks the
   * call.
   */
  private fun loadMatchUsers(userId: String) {
    val myDefault = HttpRequest.postEncryptJson(AppUrls.getMyDefault())
    myDefault.asClass(MatchUserEmpty::class.java).subscribe({
      TipDialog.dismiss()
      if (it.code == "200") {
        if (it.data.userList.size > 0) {
          val userInfo = UserManager.instance.getUserInfo()
          if (userInfo?.sex == "1") {
            // Server image paths are relative, so each is prefixed with `visitPath` in place
            // before the dialog binds them.
            it.data.userList.forEach { user ->
              user.headImage = it.data.visitPath + user.headImage
            }
            showMatchUserDialog(it.data, userId)
          } else {
            fetchCallEligibility(userId)
          }
        } else {
          fetchCallEligibility(userId)
        }
      } else {
        fetchCallEligibility(userId)
      }
    }, {
      TipDialog.dismiss()
      fetchCallEligibility(userId)
    })
  }

  private fun checkUserOnline(userId: String) {
    TipDialog.build(activityContext as AppCompatActivity).show()
    CallService.getInstance().queryPeerOnlineStatus(userId, object : ResultCallback<Map<String, Boolean>> {
      override fun onSuccess(result: Map<String, Boolean>) {
        // A peer missing from the result map counts as offline.
        val online = result.getOrDefault(userId, false)
        if (online != null && online) {
          fetchCallEligibility(userId)
        } else {
          loadMatchUsers(userId)
        }
      }

      override fun onFailure(errorInfo: ErrorInfo) {
        loadMatchUsers(userId)
      }

    })
  }

  fun startCall(context: Context, userId: String) {
    // With the "switch" flag off, dialing is handed to `ServiceDialer`, and none of the checks
    // below apply.
    if (!FeatureSwitchHelper.getInstance().getBoolean("switch")) {
      ServiceDialer.getInstance().dial(context, userId)
      return
    }

    if (ClickUtils.isFastClick()) return

    val userInfo = UserManager.instance.getUserInfo()
    // A `disturbFlag` of "1" (do-not-disturb on) stops the call before the context is stored or
    // any permission is requested.
    if (userInfo?.disturbFlag == "1") {
      ToastUtil.show(context, "请先关闭勿扰模式")
      return
    }
    activityContext = context
    val requestPermissions =
      PermissionUtils.permission("MICROPHONE", "CAMERA")
    requestPermissions.callback(object : PermissionUtils.FullCallback {
      override fun onGranted(grantedList: List<String>) {
        // `onGranted` can fire with only part of the request granted; fewer than both groups sends
        // the user to the settings dialog.
        if (grantedList.size != 2) {
          showPermissionDialog()
        } else {
          startVideoCall(userId)
        }
      }

      override fun onDenied(deniedForeverList: List<String>, deniedList: List<String>) {
        // An ordinary denial ends silently; only a permanent denial explains and offers the
        // settings page.
        if (deniedForeverList.isNotEmpty()) {
          showPermissionDialog()
        }
      }
    })
    requestPermissions.request()
  }

  /**
   * Unlike `startCall`, this reports its result through the callback. Both dialog buttons report
   * `onCancel`, including the one that opens settings, so the caller must call again after the
   * user returns. An ordinary denial fires neither callback.
   */
  fun ensureCallPermissions(context: Context, callPermissionInterface: CallPermissionCallback) {
    if (hasCallPermissions()) {
      // 所有权限已授予
      callPermissionInterface.onSuccess()
    } else {
      // 继续请求其余权限
      val requestPermissions =
        PermissionUtils.permission("MICROPHONE", "CAMERA")
      requestPermissions.callback(object : PermissionUtils.FullCallback {
        override fun onGranted(grantedList: List<String>) {
          if (grantedList.size != 2) {
            val messageDialog = MaterialDialog(context)
            messageDialog.title(R.string.dialog_title_apply_permission)
            messageDialog.message(R.string.dialog_message_not_allow_permission)
            messageDialog.positiveButton(R.string.yiyixiu, null) { dialog ->
              PermissionUtils.launchAppDetailsSettings()
              callPermissionInterface.onCancel()
              dialog.dismiss()
            }
            messageDialog.negativeButton(R.string.quxiao, null) { dialog ->
              callPermissionInterface.onCancel()
              dialog.dismiss()
            }
            messageDialog.show()
          } else {
            // 所有权限已授予
            callPermissionInterface.onSuccess()
          }
        }

        override fun onDenied(deniedForeverList: List<String>, deniedList: List<String>) {
          if (deniedForeverList.isNotEmpty()) {
            val messageDialog = MaterialDialog(context)
            messageDialog.title(R.string.dialog_title_apply_permission)
            messageDialog.message(R.string.dialog_message_not_allow_permission)
            messageDialog.positiveButton(R.string.yiyixiu, null) { dialog ->
              PermissionUtils.launchAppDetailsSettings()
              callPermissionInterface.onCancel()
              dialog.dismiss()
            }
            messageDialog.negativeButton(R.string.quxiao, null) { dialog ->
              callPermissionInterface.onCancel()
              dialog.dismiss()
            }
            messageDialog.show()
          }
        }
      })
      requestPermissions.request()
    }
  }


  private fun bindMatchUserItem(
    dataBean: MatchUserEmpty.DataBean, pos: Int, view: View
  ) {
    val more = view.findViewById<AppCompatButton>(R.id.user_more_switch)
    // Hiding the switch button on the last user keeps the switch handler from stepping past the
    // list; with 3 users, positions 0 and 1 show it and position 2 hides it.
    more.visibility = (if (pos == dataBean.userList.size - 1) View.GONE else View.VISIBLE)
    Glide.with(activityContext)
      .load(dataBean.userList[pos].headImage)
      .placeholder(R.mipmap.head_img_default)
      .error(R.mipmap.head_img_default)
      .into(view.findViewById<RoundedImageView>(R.id.user_more_header))
    val signature = view.findViewById<FontWeightTextView>(R.id.user_more_signature)
    signature.text = dataBean.userList[pos].autograph
    val nickName = view.findViewById<FontWeightTextView>(R.id.user_more_nickname)
    nickName.text = dataBean.userList[pos].userName
    val charge = view.findViewById<FontWeightTextView>(R.id.user_more_charge)
    charge.text = dataBean.userList[pos].chre.toString()
  }

  /**
   * Not cancelable, so only its two buttons close it.
   */
  private fun showRechargeDialog(activity: AppCompatActivity) {
    CustomDialog.build(
      activity
      , R.layout.custom_dialog_balance_item
      , object : CustomDialog.OnBindView {
        override fun onBind(dialog: CustomDialog, v: View) {
          val cancelButton = v.findViewById<AppCompatTextView>(R.id.balance_cancel)
          val rechargeButton = v.findViewById<AppCompatTextView>(R.id.balance_recharge)
          cancelButton.setOnClickListener {
            dialog.doDismiss()
          }
          rechargeButton.setOnClickListener {
            BalanceHelper.openRecharge()
            dialog.doDismiss()
          }
        }
      }
    )
      .setFullScreen(true)
      .setCancelable(false)
      .show()
  }

  /**
   * Reuses the balance layout with a new title, and relabels the cancel button as a way to keep
   * dialing. That button reruns only the online check and skips `handleCallFlag`.
   */
  private fun showInsufficientBalanceDialog(activity: AppCompatActivity, userId: String) {
    CustomDialog.build(
      activity, R.layout.custom_dialog_balance_item, object : CustomDialog.OnBindView {
        override fun onBind(dialog: CustomDialog, v: View) {
          val text = v.findViewById<FontWeightTextView>(R.id.balance_title)
          text.text = "余额不足通话2分钟"
          val cancelButton = v.findViewById<AppCompatTextView>(R.id.balance_cancel)
          val rechargeButton = v.findViewById<AppCompatTextView>(R.id.balance_recharge)

          cancelButton.text = "继续拨打"
          // Taps on the outer area close the dialog.
          v.findViewById<LinearLayoutCompat>(R.id.balance_layout)
            .setOnClickListener { dialog.doDismiss() }
          // Swallow clicks on the content so they do not reach the dismissing background
          v.findViewById<LinearLayoutCompat>(R.id.balance_rootView)
            .setOnClickListener { }
          cancelButton.setOnClickListener {
            checkUserOnline(userId)
            dialog.doDismiss()
          }
          rechargeButton.setOnClickListener {
            BalanceHelper.openRecharge()
            dialog.doDismiss()
          }
        }
      }
    )
      .setFullScreen(true)
      .setCancelable(false)
      .show()
  }


  /**
   * 匹配用户
   */
  private fun showMatchUserDialog(
    dataBean: MatchUserEmpty.DataBean, userId: String
  ) {
    // Index of the user on screen; the click handlers below share it, and it starts at 0 to match
    // the first bind.
    var i = 0
    CustomDialog.build(
      activityContext as AppCompatActivity, R.layout.custom_dialog_user_more
      , object : CustomDialog.OnBindView {
        override fun onBind(dialog: CustomDialog, v: View) {
          bindMatchUserItem(dataBean, 0, v)

          val close = v.findViewById<AppCompatImageView>(R.id.user_more_dialog_close)
          close.setOnClickListener {
            dialog.doDismiss()
          }
          v.findViewById<AppCompatButton>(R.id.user_more_switch).setOnClickListener {
            i += 1
            bindMatchUserItem(dataBean, i, v)
          }
          v.findViewById<AppCompatButton>(R.id.user_more_continue).setOnClickListener {
            // Continues the original call to `userId`, ignoring the suggestions.
            fetchCallEligibility(userId)
            dialog.doDismiss()
          }
          v.findViewById<AppCompatButton>(R.id.user_more_go_video).setOnClickListener {
            // Starts a fresh call to the suggested user, which repeats the server flag check for
            // that user.
            val userBean = dataBean.userList[i]
            startVideoCall(userBean.userId.toString())
            dialog.doDismiss()
          }
        }
      }
    )
      .setFullScreen(true)
      .setCancelable(true)
      .show()
  }

  /**
   * Unlike the dialog in `ensureCallPermissions`, it reports nothing back; it only offers the
   * app's settings page.
   */
  private fun showPermissionDialog() {
    val dialog = MaterialDialog(activityContext)
    dialog.title(R.string.dialog_title_apply_permission)
    dialog.message(R.string.dialog_message_not_allow_permission)
    dialog.positiveButton(R.string.yiyixiu, null) {
      PermissionUtils.launchAppDetailsSettings()
      it.dismiss()
    }
    dialog.negativeButton(R.string.quxiao, null) {
      it.dismiss()
    }
    dialog.show()
  }

  /**
   * The default message is read from `activityContext` at call time. Posting to the main thread
   * lets the network and RTM callbacks call this whatever thread they run on.
   */
  private fun showToast(msg: String = activityContext.getString(R.string.request_error)) {
    MainThreadExecutor.post {
      ToastUtil.show(activityContext, msg)
    }
  }

  /**
   * `onSuccess` means both permissions are held; `onCancel` means the user left the explanation
   * dialog by either button.
   */
  interface CallPermissionCallback {
    fun onCancel()
    fun onSuccess()
  }

  companion object {
    /**
     * Synchronized lazy creation gives one shared instance even when first requested from several
     * threads.
     */
    private val instanceLazy = lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
      CallLauncher()
    }

    fun getInstance(): CallLauncher {
      return instanceLazy.value
    }
  }
}
