/*
 * Drives the daily sign-in flow. It checks whether the user signed in today, fetches sign-in info,
 * shows a full-screen sign-in dialog and, after a successful claim, shows a second dialog with
 * today's and tomorrow's amounts. The dialog's views are stored in fields when the dialog binds,
 * and later network responses write into them through the getters. todayJuzi and tomorrowJuzi are
 * filled by loadSignInfo and read by showJuziDialog, so the amount dialog shows the last loaded
 * values, or 0 if no load has finished. One instance is shared through the companion.
 */
package unnamed

import com.veltedex.yiqudao.R
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.kongzue.dialog.v3.CustomDialog
import com.veltedex.yiqudao.entity.SignInfoEntity
import unnamed.ApiUrls.AppUrls

/**
 * 管理签到对话框的交互逻辑
 */
class SignInDialogController {

    /**
     * 今日签到
     */
    private var todayJuzi = 0

    /**
     * 明日签到
     */
    private var tomorrowJuzi = 0

    /**
     * 签到主图
     */
    private var statusImage: AppCompatImageView?= null

    /**
     * 签到副图
     */
    private var secondImage: AppCompatImageView?= null

    /**
     * 领取签到按钮
     */
    private var actionButton: AppCompatTextView?= null

    /**
     * 提示文本
     */
    private var tipText: AppCompatTextView?= null

    /**
     * Shows today's amount, formatted with the today_get_juzi string once sign-in info loads.
     */
    private var juziText: AppCompatTextView?= null

    /**
     * Makes no request when UserManager already reports a sign-in today. Otherwise it fetches
     * sign-in info bound to the activity's lifecycle. A failed request or a code other than "200"
     * does nothing.
     */
    fun checkSignIn(context: AppCompatActivity){
        //检测签到
        if (!UserManager.instance.isCheckedInToday()){
            HttpRequest.postEncryptJson(AppUrls.signInfoUrl())
                .asClass(SignInfoEntity::class.java)
                .let { HttpLifecycle.bind(it, context) }
                .subscribe({ entity ->
                    when(entity.code){
                        "200" -> {
                            // The check-in date is saved as soon as the dialog is shown, before
                            // any claim is made.
                            if (entity.data.todaySign == 0) {
                                //弹出签到对话框
                                showSignDialog(context)
                                //更新签到状态
                                UserManager.instance.saveCheckInDate()
                            }
                        }
                    }
                }, { })
        }
    }

    /**
     * The dialog cannot be cancelled, so only the close button or a successful claim dismisses it.
     * The views are stored before loadSignInfo runs, because its response updates them through the
     * null-safe getters.
     */
    fun showSignDialog(context: AppCompatActivity){
        CustomDialog.build(context, R.layout.dialog_sign_in_2, object : CustomDialog.OnBindView {
            override fun onBind(dialog: CustomDialog, rootView: View) {
                val closeBtn = rootView.findViewById<AppCompatImageView>(R.id.btColseSignIn)
                closeBtn.setOnClickListener {
                    dialog.doDismiss()
                }
                setSecondImage(rootView.findViewById(R.id.ivSignInStatus2))
                setStatusImage(rootView.findViewById(R.id.ivSignInStatus))
                setTipText(rootView.findViewById(R.id.tvSignTip))
                setJuziText(rootView.findViewById(R.id.tvClaimAmount))
                setActionButton(rootView.findViewById(R.id.lnClaimButton))
                getActionButton()?.setOnClickListener {
                    claimSignIn(context,dialog)
                }
                // Fetches sign-in info again to fill the views stored above.
                loadSignInfo(context)
            }
        }).setFullScreen(true)
            .setCancelable(false).show()
    }

    /**
     * Displays the amounts cached by the last loadSignInfo response. Its close and confirm buttons
     * only dismiss it.
     */
    private fun showJuziDialog(context: AppCompatActivity){
        CustomDialog.build(context, R.layout.dialog_show_juzi, object : CustomDialog.OnBindView {
            override fun onBind(dialog: CustomDialog, rootView: View) {
                val claimText = rootView.findViewById<AppCompatTextView>(R.id.tvClaimJuzi)
                val remainText = rootView.findViewById<AppCompatTextView>(R.id.tvClaimRemain)
                val understandButton =
                    rootView.findViewById<AppCompatImageView>(R.id.ivClaimUnderstand)


                rootView.findViewById<AppCompatImageView>(R.id.btClaimClose)
                    .setOnClickListener {
                        dialog.doDismiss()
                    }

                understandButton.setOnClickListener {
                    dialog.doDismiss()
                }
                claimText.text = todayJuzi.toString()
                remainText.text = tomorrowJuzi.toString()
            }
        })
            .setFullScreen(true)
            .setCancelable(false)
            .show()
    }

    /**
     * 加载签到信息
     */
    private fun loadSignInfo(context: AppCompatActivity){
        HttpRequest.postEncryptJson(AppUrls.signInfoUrl())
            .asClass(SignInfoEntity::class.java)
            .let { HttpLifecycle.bind(it, context) }
            .subscribe { entity ->
                when(entity.code){
                    "200" -> {
                        // A todaySign of 1 switches the dialog to its claimed look: tip text, both
                        // images and a disabled claim button.
                        if (entity.data.todaySign == 1){
                            getTipText()?.text = "今日已领明天再来哦!"
                            getStatusImage()?.setImageResource(R.drawable.image_check_on)
                            getActionButton()?.let { ViewStateHelper.setButtonEnabled(it, false) }
                            getSecondImage()?.setImageResource(R.drawable.image_in)
                        }
                        // The amounts are stored whatever todaySign is, so showJuziDialog can read
                        // them after a claim.
                        todayJuzi = entity.data.todayJuzi
                        tomorrowJuzi = entity.data.tomorrowJuzi
                        getJuziText()?.text = StringFormatter.format(R.string.today_get_juzi,todayJuzi)
                    }
                }
            }
    }


    /**
     * Posts to the sign-in URL. On code "200" it closes the sign-in dialog and opens the amount
     * dialog. With any other code the sign-in dialog stays open.
     */
    private fun claimSignIn(context: AppCompatActivity,dialog:CustomDialog){
        HttpRequest.postEncryptJson(AppUrls.signInUrl())
            .asClass(SignInfoEntity::class.java)
            .let { HttpLifecycle.bind(it, context) }
            .subscribe { entity ->
                when(entity.code){
                    "200" -> {
                        dialog.doDismiss()
                        showJuziDialog(context)
                    }
                }
            }
    }

    fun getJuziText(): AppCompatTextView? {
        return juziText
    }

    fun setJuziText(juziText: AppCompatTextView?) {
        this.juziText = juziText
    }

    fun getSecondImage(): AppCompatImageView? {
        return secondImage
    }

    fun setSecondImage(secondImage: AppCompatImageView?) {
        this.secondImage = secondImage
    }

    fun getStatusImage(): AppCompatImageView? {
        return statusImage
    }

    fun setStatusImage(statusImage: AppCompatImageView?) {
        this.statusImage = statusImage
    }

    fun getActionButton(): AppCompatTextView? {
        return actionButton
    }

    fun setActionButton(actionButton: AppCompatTextView?) {
        this.actionButton = actionButton
    }

    fun getTipText(): AppCompatTextView? {
        return tipText
    }

    fun setTipText(tipText: AppCompatTextView?) {
        this.tipText = tipText
    }

    companion object {
        // 将单例对象声明为一个伴生对象
        private val instanceLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { SignInDialogController() }
        /**
         * A single instance created lazily under a lock, so the stored views and amounts are
         * shared by every caller.
         */
        val instance: SignInDialogController by instanceLazy
    }
}
