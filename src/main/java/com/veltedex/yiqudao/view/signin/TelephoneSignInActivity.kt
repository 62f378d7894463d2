/*
 * Phone sign-in screen. Text watchers copy the phone and code fields into state that enables the
 * send-code and sign-in buttons, and sending a code may pass through an image captcha dialog
 * before a 60-second countdown starts. Sign-in goes by phone code after storage permission is
 * granted, by a one-click verify token, or by a WeChat code picked up in onResume. All three post
 * to a URL chosen by the "switch" feature flag and feed handleLoginResult. That method either
 * saves the session and opens the home route, or forwards to the complete-information route with
 * the channel code from the intent.
 */
package com.veltedex.yiqudao.view.signin

import android.os.CountDownTimer
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import cn.jiguang.verifysdk.api.JVerificationInterface
import cn.jiguang.verifysdk.api.JVerifyUIConfig
import cn.jiguang.verifysdk.api.VerifyListener
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.igexin.base.util.RandomUtil
import com.igexin.sdk.PushManager
import com.kongzue.dialog.v3.CustomDialog
import com.veltedex.yiqudao.R
import com.veltedex.yiqudao.base.activity.BaseActivity
import com.veltedex.yiqudao.base.widget.FontWeightTextView
import com.veltedex.yiqudao.entity.BaseEntity
import com.veltedex.yiqudao.entity.UserEntity
import kotlin.math.ceil
import unnamed.ApiUrls
import unnamed.AppInitializer
import unnamed.FeatureSwitchHelper
import unnamed.HttpLifecycle
import unnamed.HttpRequest
import com.bumptech.glide.Glide
import unnamed.PermissionRequester
import unnamed.Router
import unnamed.ToastUtil
import unnamed.UserManager
import unnamed.ViewStateHelper

/**
 * 手机号登录界面.
 */
@Route(path = "/home/sign_in/telephone")
class TelephoneSignInActivity : BaseActivity() {

    /**
     * Copied from the phone field on every edit. Both button-state checks read it, and the
     * send-code and phone-code login requests send it.
     */
    private var phone: String? = null
    /**
     * Copied from the code field; only the sign-in button state and the phone-code login read it.
     */
    private var phoneCode: String? = null
    /**
     * Kept so onDestroy can cancel a running countdown; each successful send replaces it.
     */
    private var countDownTimer: CountDownTimer? = null

    /**
     * Filled from the intent by the generated injector; when true, initView finishes earlier
     * activities.
     */
    @Autowired(name = "should_finish_previous_activities")
    @JvmField
    var shouldFinishPreviousActivities = false

    /**
     * Filled from the intent extra of the same name; it is only forwarded to the
     * complete-information route.
     */
    @Autowired(name = "channel_code")
    @JvmField
    var channelCode: String? = ""

    override fun getLayoutId() = R.layout.activity_sign_in_signup

    override fun initData() {
        // Clears any earlier WeChat code, so onResume logs in by open id only after the code has
        // been set again.
        UserManager.instance.wxCode = ""

        // 打开用户协议和隐私政策
        findViewById<View>(R.id.sign_in_agreement).setOnClickListener(AgreementClickListener)
        findViewById<View>(R.id.sign_in_privacy).setOnClickListener(PrivacyClickListener)

        // 获取手机号输入框
        val phoneEditText = findViewById<AppCompatEditText>(R.id.phone_edit_text)
        // Each edit refreshes both buttons, because the phone gates both sending a code and
        // signing in.
        phoneEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                phone = s.toString()
                updateSignInButton()
                updateCodeButton()
            }
        })

        // 获取验证码输入框
        val codeEditText = findViewById<AppCompatEditText>(R.id.code_edit_text)
        // Only the sign-in button depends on the code text.
        codeEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                phoneCode = s.toString()
                updateSignInButton()
            }
        })

        // 点击发送验证码
        findViewById<FontWeightTextView>(R.id.sign_in_code).setOnClickListener { sendVerificationCode(null) }

        // 获取登录按钮
        findViewById<AppCompatButton>(R.id.sign_in_button).setOnClickListener {
            // 申请权限
            PermissionRequester.instance.requestStoragePermissions(
                this@TelephoneSignInActivity,
                object : PermissionRequester.PermissionResultListener {
                    // Login starts only after storage permission is granted; a denial shows a
                    // toast and sends nothing.
                    override fun onSuccess() {
                        loginWithPhoneCode()
                    }

                    override fun onDenied() {
                        ToastUtil.show(this@TelephoneSignInActivity, "请打开相应权限后重试！")
                    }
                }
            )
        }

        // 微信登录
        findViewById<View>(R.id.sign_in_wei_chat).setOnClickListener(WeChatClickListener)

        // 本机号码一键登录
        findViewById<View>(R.id.sign_in_one).setOnClickListener { oneClickLogin() }

        // 更新登录选项
        updateLoginOptions()
    }

    /**
     * WeChat is hidden when the aLoWx flag is "0". When one-click verify is usable, the SMS layout
     * follows the aLoSms flag. Otherwise the SMS layout is forced visible and the one-click button
     * is hidden.
     */
    fun updateLoginOptions() {
        findViewById<View>(R.id.sign_in_wei_chat).visibility =
            if (UserManager.instance.aLoWx == "0") View.GONE else View.VISIBLE
        if (JVerificationInterface.checkVerifyEnable(this)) {
            findViewById<View>(R.id.phone_code_login_layout).visibility =
                if (UserManager.instance.aLoSms != "0") View.VISIBLE else View.GONE
        } else {
            findViewById<View>(R.id.phone_code_login_layout).visibility = View.VISIBLE
            findViewById<View>(R.id.sign_in_one).visibility = View.GONE
        }
    }

    /**
     * Returns silently when the verify SDK reports itself unusable. Otherwise it opens the SDK's
     * auth page with the privacy checkbox pre-checked at size 18. Result code 6000 passes content
     * on as the login token; any other code shows content as a toast.
     */
    fun oneClickLogin() {
        // 判断是否符合SDK校验的条件
        if (!JVerificationInterface.checkVerifyEnable(this)) return
        val uiConfig = JVerifyUIConfig.Builder()
            .setPrivacyCheckboxSize(18)
            .setPrivacyState(true)
            .build()
        JVerificationInterface.setCustomUIWithConfig(uiConfig)
        JVerificationInterface.loginAuth(this, object : VerifyListener {
            override fun onResult(code: Int, content: String, extra: String) {
                if (code != 6000) {
                    ToastUtil.show(this@TelephoneSignInActivity, content)
                } else {
                    loginWithToken(content)
                }
            }
        })
    }

    /**
     * 请求服务器，Token登录
     */
    fun loginWithToken(loginToken: String) {
        // The wait dialog is hidden by handleLoginResult on success and by the error callback
        // otherwise.
        showWaitDialog()
        // The "switch" flag picks between the two token-login URLs; phone-code and open-id login
        // make the same choice.
        val request = HttpRequest.postJson(
            if (FeatureSwitchHelper.getInstance().getBoolean("switch"))
                ApiUrls.AppUrls.loginByTokenUrl()
            else
                ApiUrls.AppUrls.loginByTokenUrlLegacy()
        )
            .setCacheEnabled(false)
            .add("loginToken", loginToken)
            .add("getuiCid", PushManager.getInstance().getClientid(baseContext))
            .add("getuiAppId", "YOUR_GETUI_APP_ID")
        // Binding to this activity ties the request to its lifecycle. On error the wait dialog
        // is hidden and the error message shown.
        HttpLifecycle.bind(request.asClass(UserEntity::class.java), this)
            .subscribe(
                {
                    // The phone returned by the server, which may be null, is what the
                    // complete-information route receives.
                    val signInPhone: String? = it.data?.phone
                    handleLoginResult(it, signInPhone)
                },
                {
                    hideWait()
                    ToastUtil.show(this, getString(R.string.request_error))
                }
            )
    }

    /**
     * 发送验证码.
     */
    private fun sendVerificationCode(captchaCode: String?) {
        // Disables the button before the request so repeated taps cannot send twice; each outcome
        // below decides whether to re-enable it.
        updateCodeButton(false)
        showWaitDialog()
        RandomUtil.getRandomHexStr(32)
        // The body is encrypted JSON with a fresh 32-character random hex reqUUID per call.
        // captchaCode is null on the first tap and holds the typed answer when resent from the
        // captcha dialog.
        val request = HttpRequest.postEncryptJson(ApiUrls.AppUrls.sendVerificationCodeUrl())
            .add("phone", phone)
            .add("reqUUID", RandomUtil.getRandomHexStr(32))
            .add("captchaCode", captchaCode)
            .setCacheEnabled(false)
        HttpLifecycle.bind(request.asClass(BaseEntity::class.java), this)
            .subscribe({
                hideWait()
                // 200 starts the countdown; 204 re-enables the button (for a cancelled captcha)
                // and asks for an image captcha, resending with the typed answer; anything else
                // re-enables the button.
                when (it.code) {
                    "200" -> {
                        ToastUtil.show(this, "发送成功")
                        // Stays disabled until the countdown's onFinish re-enables it.
                        updateCodeButton(false)
                        startCountdownTimer()
                    }
                    "204" -> {
                        updateCodeButton()
                        showCaptchaDialog(it.data.captchaCode)
                    }
                    else -> {
                        ToastUtil.show(
                            this,
                            if (it.msg != null) it.msg else getString(R.string.request_failed)
                        )
                        updateCodeButton()
                    }
                }
            }) {
                // A network failure re-enables the button so the user can retry.
                hideWait()
                ToastUtil.show(this, getString(R.string.network_error))
                updateCodeButton()
            }
    }

    /**
     * 显示验证码框
     */
    private fun showCaptchaDialog(captchaCode: String) {
        // The captcha arrives as base64 text, and Glide loads it through a data URI. The dialog
        // cannot be cancelled by back or outside taps, so it closes only through its cancel or
        // verify buttons.
        CustomDialog.build(this, R.layout.dialog_captcha,
            object : CustomDialog.OnBindView {
                override fun onBind(dialog: CustomDialog, v: View) {
                    // 获取验证码图片并显示
                    val captchaImage = v.findViewById<AppCompatImageView>(R.id.captchaImage)
                    Glide.with(this@TelephoneSignInActivity)
                        .load("data:image/jpg;base64,$captchaCode")
                        .into(captchaImage)
                    // 绑定点击事件
                    v.findViewById<AppCompatTextView>(R.id.cancel)
                        .setOnClickListener(CloseDialogListener(dialog))
                    v.findViewById<AppCompatTextView>(R.id.verification)
                        .setOnClickListener {
                            val captcha = v.findViewById<AppCompatEditText>(R.id.captcha_code_input)
                            // Resends with the typed answer, which may be empty; another 204 reply
                            // opens a fresh dialog.
                            sendVerificationCode(captcha.text.toString())
                            dialog.doDismiss()
                        }
                }
            })
            .setFullScreen(true)
            .setCancelable(false)
            .show()
    }

    /**
     * 手机验证码登录
     */
    fun loginWithPhoneCode() {
        showWaitDialog()
        val request = HttpRequest.postJson(
            if (FeatureSwitchHelper.getInstance().getBoolean("switch"))
                ApiUrls.AppUrls.loginByPhoneCodeUrl()
            else
                ApiUrls.AppUrls.loginByPhoneCodeUrlLegacy()
        )
            .setCacheEnabled(false)
            .add("phone", phone)
            .add("phoneCode", phoneCode)
            .add("getuiCid", PushManager.getInstance().getClientid(baseContext))
            .add("getuiAppId", "YOUR_GETUI_APP_ID")

        HttpLifecycle.bind(request.asClass(UserEntity::class.java), this)
            .subscribe({
                hideWait()
                // The locally typed phone, not a server value, goes to the complete-information
                // route.
                handleLoginResult(it, phone.toString())
            }) {
                // Unlike token login, a failed request here also clears the stored session.
                UserManager.instance.clearSession()
                hideWait()
                ToastUtil.show(this, getString(R.string.request_error))
            }
    }

    /**
     * 开始倒计时.
     */
    private fun startCountdownTimer() {
        // Ticks once per countdownInterval over countdownMillis; the changed label is what keeps
        // updateCodeButton returning disabled.
        countDownTimer = object : CountDownTimer(countdownMillis, countdownInterval) {
            override fun onTick(millisUntilFinished: Long) {
                // Example: 59,400 ms left divided by 1,000 is 59.4, rounded up to 60, which shows
                // "60s后重试". Rounding up keeps the label from reaching 0 before onFinish.
                val time = ceil(millisUntilFinished.toDouble() / countdownInterval)
                findViewById<FontWeightTextView>(R.id.sign_in_code).text =
                    time.toInt().toString() + "s后重试"
            }

            override fun onFinish() {
                // Restoring this exact text is required, because updateCodeButton enables the
                // button only while the label equals it.
                findViewById<FontWeightTextView>(R.id.sign_in_code).text = "获取验证码"
                updateCodeButton()
            }
        }.start()
    }

    /**
     * Enabled only with a non-empty phone, codeEnable true and the idle label. During a countdown
     * the label differs, so phone edits cannot re-enable it. Example: phone "13" with label
     * "42s后重试" stays disabled.
     */
    fun updateCodeButton(codeEnable: Boolean = true) {
        ViewStateHelper.setButtonEnabled(
            findViewById<FontWeightTextView>(R.id.sign_in_code),
            !TextUtils.isEmpty(phone) && codeEnable &&
                findViewById<FontWeightTextView>(R.id.sign_in_code).text == "获取验证码"
        )
    }

    /**
     * 更新按钮显示状态.
     */
    fun updateSignInButton() {
        // Both fields only need to be non-empty; their content is not validated here.
        ViewStateHelper.setButtonEnabled(
            findViewById<AppCompatButton>(R.id.sign_in_button),
            !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(phoneCode)
        )
    }

    override fun initView() {
        if (shouldFinishPreviousActivities) {
            AppInitializer.finishPreviousActivities()
        }
    }

    /**
     * A 60-second countdown in 1-second steps: 60,000 / 1,000 gives labels counting down from 60s.
     */
    companion object {
        /**
         * 验证倒计时时间.
         */
        private const val countdownMillis = 60 * 1000L

        /**
         * 倒计时间隔.
         */
        private const val countdownInterval = 1000L
    }

    override fun onDestroy() {
        // 取消倒计时
        super.onDestroy()
        // Cancelling stops further ticks from writing to this destroyed activity's views.
        if (countDownTimer != null) {
            countDownTimer!!.cancel()
            countDownTimer = null
        }
    }

    override fun onResume() {
        super.onResume()
        // A non-empty WeChat code triggers an open-id login; the wait dialog stays until
        // loginWithOpenId's callbacks run.
        if (UserManager.instance.wxCode != "") {
            showWaitDialog()
            loginWithOpenId()
        }
    }

    /**
     * 微信SDK登录
     */
    fun loginWithOpenId() {
        val request = HttpRequest.postJson(
            if (FeatureSwitchHelper.getInstance().getBoolean("switch"))
                ApiUrls.AppUrls.loginByOpenIdUrl()
            else
                ApiUrls.AppUrls.loginByOpenIdUrlLegacy()
        )
            .setCacheEnabled(false)
            .add("code", UserManager.instance.wxCode)
            .add("getuiCid", PushManager.getInstance().getClientid(baseContext))
            .add("getuiAppId", "YOUR_GETUI_APP_ID")

        HttpLifecycle.bind(request.asClass(UserEntity::class.java), this)
            .subscribe(
                {
                    // Cleared in both callbacks so a later onResume does not resend the same code.
                    UserManager.instance.wxCode = ""
                    // The open id, not a phone, goes into the complete-information route's phone
                    // extra.
                    val signInPhone: String? = it.data?.openId
                    handleLoginResult(it, signInPhone)
                },
                {
                    // A failure only hides the dialog; no message is shown and the session is left
                    // as is.
                    UserManager.instance.wxCode = ""
                    hideWait()
                }
            )
    }

    /**
     * 处理登录结果.
     */
    private fun handleLoginResult(userEntity: UserEntity?, signInPhone: String?) {
        // A null entity gives a null code, which falls to the else branch and shows the default
        // message.
        val code = userEntity?.code
        hideWait()
        // "200" saves the session and opens home. "201" forwards registerId and userName. Every
        // other code clears the session and shows the server message.
        when (code) {
            "200" -> saveUserAndGoHome(userEntity!!.data) //登陆成功
            "201" -> navigateToCompleteInformation( // 跳转到完善信息界面
                userEntity!!.data.registerId,
                userEntity.data.userName,
                signInPhone
            )
            else -> showError(userEntity?.msg)
        }
    }

    /**
     * 保存用户信息.
     */
    private fun saveUserAndGoHome(userEntity: UserEntity.DataBean) {
        // The user data and the three tokens are stored before navigating, so they are already set
        // when the home route opens.
        UserManager.instance.apply {
            saveUserData(userEntity)
            token = userEntity.token
            rongToken = userEntity.rongToke
            agoraRtmToken = userEntity.agoraRtmToken
        }
        // Opens home with the shouldFinish extra set to true.
        Router.getInstance()
            .build("/home/main")
            .withBoolean("shouldFinish", true)
            .navigation()
    }

    /**
     * 跳转到完善个人信息界面.
     */
    private fun navigateToCompleteInformation(registerId: String, userName: String, signInPhone: String?) {
        // Passes on the identifier chosen by the caller, plus the channel code this screen
        // received.
        Router.getInstance()
            .build("/home/sign_in/complete_information")
            .withString("phone", signInPhone)
            .withString("channel_code", channelCode)
            .withString("register_id", registerId)
            .withString("user_name", userName)
            .navigation()
    }

    /**
     * 显示错误信息.
     */
    private fun showError(error: String?) {
        // Clears the session before showing the message, falling back to "请求出错" when msg is null.
        UserManager.instance.clearSession()
        ToastUtil.show(this, error ?: "请求出错")
    }
}
