/*
 * Collects a new account's profile (avatar, gender, nickname and invitation code) and submits the
 * registration. initData wires the clicks: the avatar opens a bottom-sheet source choice that
 * leads to a cropping picker, and gender taps reload a server-made nickname. Sign-up first asks
 * for storage permission, then shows a gender warning whose confirm button starts uploadAvatar.
 * That method uploads the picked image and hands the returned key to submitRegistration, or
 * registers with no image. The sex flag and the headImage path are written by the pickers and read
 * when requests are built, and the invitation code is pulled from the clipboard at setup and again
 * a second after each resume.
 */
package com.veltedex.yiqudao.view.signin

import android.content.ClipboardManager
import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Handler
import android.view.View
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.igexin.sdk.PushManager
import com.kongzue.dialog.v3.CustomDialog
import com.luck.picture.lib.PictureSelectionModel
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.language.LanguageConfig
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.veltedex.yiqudao.R
import com.veltedex.yiqudao.base.activity.BaseActivity
import com.veltedex.yiqudao.entity.SexEntity
import com.veltedex.yiqudao.entity.UserEntity

import kotlin.jvm.JvmField

import kotlinx.android.synthetic.main.activity_complete_information.*

import unnamed.AvatarUploader
import com.andrognito.flashbar.Flashbar as BottomBar
import unnamed.ApiUrls
import unnamed.ColorResolver
import unnamed.DensityUtils
import unnamed.FeatureSwitchHelper
import unnamed.HttpRequest
import unnamed.ImageEngineProvider
import com.bumptech.glide.Glide
import com.afollestad.materialdialogs.MaterialDialog
import unnamed.PermissionRequester
import unnamed.PictureStyles
import unnamed.Router
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import unnamed.UserManager
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import unnamed.HttpLifecycle
import unnamed.ToastUtil
import com.afollestad.materialdialogs.list.listItems

/**
 * 信息完善
 */
@Route(path = "/home/sign_in/complete_information")
class CompleteInformationActivity : BaseActivity() {

    @Autowired(name = "phone")
    @JvmField
    var phone: String? = null

    /**
     * Sent in both the random-nickname request and the registration request.
     */
    @Autowired(name = "register_id")
    @JvmField
    var registerId: String? = null

    /**
     * Sent as the registration's channelId. The channelCode request field instead carries the
     * invitation code typed or pasted into the form.
     */
    @Autowired(name = "channel_code")
    @JvmField
    var channelCode: String = ""

    /**
     * Only used to prefill the nickname field in initView, so the user can still edit it or
     * replace it with a random one.
     */
    @Autowired(name = "user_name")
    @JvmField
    var userName: String = ""

    /**
     * true means male, sent as "1", and false is sent as "0". It starts as true, so tapping the
     * male option first is a no-op in setGender.
     */
    private var sex: Boolean = true
    /**
     * Local file path of the chosen, cropped avatar. An empty value means no custom avatar, so
     * uploadAvatar skips the upload and registers with an empty headImage.
     */
    private var headImage: String = ""


    override fun getLayoutId(): Int {
        return R.layout.activity_complete_information
    }

    /**
     *  为view设置点击监听
     */
    override fun initData() {
        toolbar.setNavigationOnClickListener {
            finish()
        }

        avatar_image.setOnClickListener {
            showAvatarSourceDialog()
        }

        camera_button.setOnClickListener {
            showAvatarSourceDialog()
        }

        gender_male_container.setOnClickListener {
            setGender(true)
        }

        gender_female_container.setOnClickListener {
            setGender(false)
        }

        sign_up_button.setOnClickListener {
            // The gender warning, and so the whole upload and register chain, only runs after
            // storage permission is granted. On denial the user sees a toast and nothing is sent.
            PermissionRequester.instance.requestStoragePermissions(this, object : PermissionRequester.PermissionResultListener {
                override fun onDenied() {
                    ToastUtil.show(this@CompleteInformationActivity, "请打开相应权限后重试！")
                }

                override fun onSuccess() {
                    showGenderWarningDialog()
                }
            })
        }
        nickname_random.setOnClickListener {
           fetchRandomNickname()
        }


    }

    override fun initView() {
        // toolbar相关的类
        setSupportActionBar(toolbar)
        // 获取toolbar的AppCompatActivity 支持对象
        supportActionBar?.setDisplayShowTitleEnabled(false)

        // 用户昵称展示
        nickname_edit.setText(userName)

        // First clipboard read. onResume repeats it later, so a code copied while the app was in
        // the background still reaches the field.
        fillInvitationCodeFromClipboard()
    }

    override fun onResume() {
        super.onResume()

        // Handler() binds to the main looper here and runs the read 1000 ms after each resume. The
        // callback is not removed on pause.
        Handler().postDelayed({
            fillInvitationCodeFromClipboard()
        }, 1000)
    }

    private fun fetchRandomNickname() {
        // Caching is off so each call asks the server for a fresh name. The request is tied to
        // this activity's lifecycle. Only code "200" replaces the nickname, and any error is
        // dropped silently, leaving the current text.
        HttpRequest.postJson(ApiUrls.GET_RANDOM_NICKNAME)
                .setCacheEnabled(false)
                .add("sex", if (sex) "1" else "0")
                .add("registerId", registerId)
                .asClass(SexEntity::class.java)
                .let { HttpLifecycle.bind(it, this) }
                .subscribe({ entity: SexEntity ->
                    if (entity.code == "200") {
                        nickname_edit.setText(entity.data.userName)
                    }
                }, { })
    }

    // pictureSelector 默认配置
    fun buildPictureSelector(fromCamera: Boolean): PictureSelectionModel {
        // Returns a configured model without launching it; selectAvatar calls forResult.
        // fromCamera picks the camera or the gallery, both limited to images. The setup allows one
        // image, a fixed 1:1 crop under a circular dimmed layer with a red 2dp border, then
        // compression.
        return (if (fromCamera) PictureSelector.create(this).openCamera(PictureMimeType.ofImage()) else
            PictureSelector.create(this).openGallery(PictureMimeType.ofImage()))
                .imageEngine(ImageEngineProvider.createEngine()) // 外部传入图片加载引擎，必传项
                .selectionMode(PictureConfig.SINGLE)
                .setPictureStyle(PictureStyles.pictureStyle())// 动态自定义相册主题
                .setPictureCropStyle(PictureStyles.cropStyle())// 动态自定义裁剪主题
                .isCamera(true)// 是否显示拍照按钮
                .isZoomAnim(true) // 图片列表点击 缩放效果
                .isOpenClickSound(false)
                .cutOutQuality(50)
                .isOriginalImageControl(false)
                .isGif(false)// 是否显示gif图片
                .isPreviewImage(true)// 是否可预览图片
                .isEnableCrop(true)
                .freeStyleCropEnabled(false)
                .circleDimmedLayer(true)
                .setCircleDimmedBorderColor(ColorResolver.getColor(R.color.colorRed))
                .setCircleStrokeWidth(DensityUtils.dp2px(2f))
                .showCropFrame(false)
                .showCropGrid(false)
                .rotateEnabled(true)
                .scaleEnabled(true)
                .isDragFrame(true)
                .hideBottomControls(false)
                .isCompress(true)
                .compressFocusAlpha(true)
                .withAspectRatio(1, 1)// 1:1
                .compressQuality(100) // 裁剪压缩质量
                .synOrAsy(true)
                .isReturnEmpty(false) // 点击按钮没有按钮不能点击
                .isAndroidQTransform(true) // Android Q 沙盒模式内裁剪还是拷贝到DCIM目录
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) // 竖屏
                .setLanguage(LanguageConfig.CHINESE) // 不设置默认系统语言 否则根据LanguageConfig为标准
                .isMaxSelectEnabledMask(true) // 选择数到了时候，自动禁用不可选状态的图片为灰色
    }

    // 选择性别性别按钮
    private fun setGender(sex: Boolean) {
        // Re-selecting the current gender returns early, which avoids a needless nickname request.
        // The flag is set before fetchRandomNickname so the request carries the new value.
        if (this.sex == sex) {
            return
        }
        if (sex) {
            gender_male_container.setBackgroundResource(R.drawable.bg_gender_male_selected)
            gender_female_container.setBackgroundResource(R.drawable.bg_gender_female_not_selected)
        } else {
            gender_male_container.setBackgroundResource(R.drawable.bg_gender_male_not_selected)
            gender_female_container.setBackgroundResource(R.drawable.bg_gender_female_selected)
        }
        this.sex = sex
        fetchRandomNickname() // 按性别重新获取随机昵称
    }

    // 选择自定义头像
    private fun selectAvatar(fromCamera: Boolean) {
        buildPictureSelector(fromCamera)
                .forResult(object : OnResultCallbackListener<LocalMedia> {
                    override fun onResult(result: MutableList<LocalMedia>?) {
                        // Picks the best available file: the cropped path first, then the
                        // compressed one, then the real path. With cropping on, cutPath is
                        // normally set; for example, if the crop result is missing but compression
                        // produced a file, compressPath is used.
                        var path = result?.get(0)?.cutPath
                        if (path == null) {
                            path = result?.get(0)?.compressPath
                        }
                        if (path == null) {
                            path = result?.get(0)?.realPath
                        }
                        if (path != null) {
                            headImage = path
                            Glide.with(this@CompleteInformationActivity)
                                    .load(headImage)
                                    .into(avatar_image)
                        } else {
                            // No usable path was returned, so headImage keeps its previous value
                            // and the user is shown a generic error.
                            ToastUtil.show(this@CompleteInformationActivity, getString(R.string.error_unkown))
                        }
                    }

                    override fun onCancel() {}
                })
    }

    private fun showAvatarSourceDialog() {
        // Bottom sheet listing the avatar_source array. Index 0 opens the camera and any other
        // index opens the gallery, so the array's order decides the mapping.
        val dialog = MaterialDialog(this, BottomSheet(LayoutMode.WRAP_CONTENT))
        dialog.listItems(R.array.avatar_source) { _, index, _ ->
            selectAvatar(index == 0)
        }
        dialog.cornerRadius(5.0f)
        // Ties the dialog to this activity so it is dismissed with it.
        dialog.lifecycleOwner(this)
        dialog.show()
    }


    fun showGenderWarningDialog() {
        // Confirm starts the avatar upload and registration, then closes the dialog. Cancel only
        // closes it, so the user can change gender first.
        CustomDialog.show(this, R.layout.dialog_warning_gender) { dialog: CustomDialog, v: View ->
            val dialogContext: TextView = v.findViewById(R.id.dialog_context)
            dialogContext.text = "注册成功后性别将不可更改！请谨慎做出选择~"

            val dialogSure: TextView = v.findViewById(R.id.dialog_button_verify)
            dialogSure.setOnClickListener {
                uploadAvatar()
                dialog.doDismiss()
            }

            val dialogCancel: TextView = v.findViewById(R.id.dialog_button_cancel)
            dialogCancel.setOnClickListener { dialog.doDismiss() }


        }
    }

    private fun showBottomMessage(string: String) {
        // Bottom snackbar shown for 3000 ms after a failed upload. Its retry action runs the whole
        // uploadAvatar flow again, starting with the wait dialog.
        BottomBar.Builder(this)
                .gravity(BottomBar.Gravity.BOTTOM)            //底部模式
                .message(string)   //文本
                .duration(3000L)          //设置停留时长间隔
                .primaryActionText(R.string.retry)           //按钮文字
                .primaryActionTapListener(object : BottomBar.OnActionTapListener {                                              //按钮点击监听
                    override fun onActionTapped(bar: BottomBar) {
                        uploadAvatar()
                        bar.dismiss()
                    }
                })
                .build()
                .show()
    }

    private fun uploadAvatar() {

        // Shown before either branch. It is closed in onFailure and onSuccess, or by
        // submitRegistration's own paths.
        showWaitDialog()
        if (headImage.isNotEmpty()) {
            AvatarUploader.getInstance()
                    .upload(headImage, "headImage", object : AvatarUploader.UploadCallback {

                        override fun onFailure(msg: String) {
                            showBottomMessage(getString(R.string.request_error))
                            hideWait()
                        }


                        override fun onProgress(progress: Int) {
                        }

                        // The uploader's returned key becomes the registration's headImage value.
                        // If the key is null, only the wait dialog closes and no registration is
                        // sent.
                        override fun onSuccess(key: String?) {
                            hideWait()
                            if (key != null) {
                                submitRegistration(key)
                            }
                        }


                    })
        } else {
            submitRegistration()
        }
    }


    /**
     * The default empty string is what registration sends when no avatar was picked.
     */
    private fun submitRegistration(headImage: String = "") {

        val nickname = nickname_edit.text.toString()
        // A nickname that equals the me_item_name string after trimming is refused before any
        // request is made, and the wait dialog from uploadAvatar closes.
        if (nickname.trim() == getString(R.string.me_item_name)) {
            hideWait()
            ToastUtil.show(this, "不能使用名称\"$nickname\"！")
            return
        }
        // Shown again because the upload success path has already hidden the wait dialog before
        // calling here.
        showWaitDialog()


        // The feature flag "switch" chooses between two registration endpoints, and the body
        // fields are the same for both.
        HttpRequest.postJson(
                if (FeatureSwitchHelper.getInstance().getBoolean("switch"))
                    ApiUrls.SWITCH_REGISTER
                else ApiUrls.REGISTER)
                .add("phone", phone)
                .add("userName", nickname)
                .add("getuiCid", PushManager.getInstance().getClientid(baseContext)) // getuiCid
                .add("headImage", headImage) // headImage
                .add("registerId", registerId)
                .add("sex", if (sex) "1" else "0")
                .add("channelId", channelCode)
                .add("getuiAppId", "YOUR_GETUI_APP_ID")
                .add("channelCode", invitation_code_edit.text.toString())
                .setCacheEnabled(false)
                .asClass(UserEntity::class.java)
                .let { HttpLifecycle.bind(it, this) }
                .subscribe({ userEntity: UserEntity ->
                    hideWait()
                    // On "200" the user data and the three tokens are stored, the main screen is
                    // opened with shouldFinish set to true, and this screen finishes. Any other
                    // code clears the session and shows the server's message, leaving the form
                    // open for another attempt.
                    when (userEntity.code) {
                        "200" -> {
                            UserManager.instance.saveUserData(userEntity.data)
                            UserManager.instance.token = userEntity.data.token
                            UserManager.instance.agoraRtmToken = userEntity.data.agoraRtmToken
                            UserManager.instance.rongToken = userEntity.data.rongToke
                            // 直接到首页
                            Router.getInstance().build("/home/main")
                                    .withBoolean("shouldFinish", true)
                                    .navigation()
                            finish()
                        }
                        else -> {
                            UserManager.instance.clearSession()
                            ToastUtil.show(this@CompleteInformationActivity, userEntity.msg)
                        }
                    }
                }) { e: Throwable? ->
                    UserManager.instance.clearSession()
                    hideWait()
                    ToastUtil.show(this@CompleteInformationActivity, getString(R.string.request_error))
                }

    }



    /**
     * 从剪切板获取邀请码并填入 view
     */
    private fun fillInvitationCodeFromClipboard() {
        val cmb = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clipData = cmb.primaryClip

        // An empty clipboard leaves the invitation field untouched.
        if (null == clipData) return

        if (clipData.itemCount > 0) {
            val item = clipData.getItemAt(0)

            // Only the first clip item is read. A non-text item has no text, so the method
            // returns.
            val text = item.text?.toString() ?: return
            // Only text containing the "juzise:" prefix is used, and every occurrence of it is
            // removed. For example, "juzise:AB12" fills the field with "AB12", while "AB12" alone
            // is ignored.
            if (text.contains("juzise:")) {
                invitation_code_edit.setText(text.replace("juzise:", ""))
            }
        }
    }

}
