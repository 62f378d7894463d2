/*
 * Lets the signed-in user view and edit their profile, and saves the whole profile after each
 * single change. On start the profile is fetched and written into the tail text of each row. From
 * then on the rows are the only working copy: every edit path (input dialogs, wheel pickers, the
 * label and monologue screens) changes a row's text and then calls submitInfo, which reads every
 * row back and posts all fields together. An avatar takes a longer path: the chosen image is
 * cropped, shown and uploaded, and its returned URL is stored in headImage before the same submit
 * runs. One feature switch picks which pair of endpoints is used for loading and saving.
 */
package com.veltedex.yiqudao.view.main.mine.information

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.text.InputType
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.Toolbar
import com.alibaba.android.arouter.facade.annotation.Route
import com.contrarywind.view.WheelView
import com.kongzue.dialog.interfaces.OnInputDialogButtonClickListener
import com.kongzue.dialog.util.BaseDialog
import com.kongzue.dialog.util.InputInfo
import com.kongzue.dialog.v3.InputDialog
import com.luck.picture.lib.PictureSelectionModel
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.luck.picture.lib.style.PictureCropParameterStyle
import com.luck.picture.lib.style.PictureParameterStyle
import com.luck.picture.lib.language.LanguageConfig
import com.makeramen.roundedimageview.RoundedImageView
import com.veltedex.yiqudao.R
import com.veltedex.yiqudao.base.activity.BaseActivity
import com.veltedex.yiqudao.base.widget.InformationListItem
import com.veltedex.yiqudao.entity.BaseEntity
import com.veltedex.yiqudao.entity.BasicEntity
import com.veltedex.yiqudao.entity.OtherUserEntity
import me.jessyan.autosize.internal.CancelAdapt
import unnamed.ApiUrls
import unnamed.AvatarUploader
import com.andrognito.flashbar.Flashbar as BottomBar
import unnamed.ColorResolver
import io.reactivex.rxjava3.functions.Consumer
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import unnamed.FeatureSwitchHelper
import unnamed.HttpRequest
import unnamed.ImageEngineProvider
import com.bumptech.glide.Glide
import com.afollestad.materialdialogs.list.listItems
import com.afollestad.materialdialogs.MaterialDialog
import com.bigkoo.pickerview.listener.OnOptionsSelectListener as OnPickerSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView as OptionsPicker
import com.bigkoo.pickerview.builder.OptionsPickerBuilder as PickerBuilder
import com.bigkoo.pickerview.listener.CustomListener as PickerLayoutListener
import unnamed.ProfileOptions
import unnamed.Router
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import unnamed.TimeFormatter
import unnamed.ToastUtil
import unnamed.UserManager
import unnamed.HttpLifecycle

/**
 * Other screens reach this activity through the router by this path. CancelAdapt is the AutoSize
 * marker that keeps this screen's density from being adapted.
 */
@Route(path = "/home/main/edit_information")
class EditInformationActivity : BaseActivity(), CancelAdapt {

    /**
     * openPicker builds this anew on each image pick, and pickImage then uses it to start the
     * picker. It is null until the first pick.
     */
    private var selectionModel: PictureSelectionModel? = null
    /**
     * Picker appearance, created once by ensurePictureStyle and reused for later picks.
     */
    private var pictureStyle: PictureParameterStyle? = null
    /**
     * Crop screen colours, created once by ensureCropStyle and reused.
     */
    private var cropStyle: PictureCropParameterStyle? = null

    /**
     * These are snapshots of the rows, taken by submitInfo just before each request and rewritten
     * on every submit, so the rows, not these fields, hold the current values.
     */
    private var nickname: String? = null
    private var birthYear: String? = null
    private var height: String? = null
    private var weight: String? = null
    private var city: String? = null
    private var emotionCode: String? = null
    private var label: String? = null
    private var job: String? = null
    private var monologue: String? = null
    /**
     * Server value for the avatar. fillUserInfo sets it from the loaded profile, and it is
     * replaced by the URL returned from an avatar upload. submitInfo sends whatever it holds, so
     * editing any other row resends the current avatar.
     */
    private var headImage: String? = null
    /**
     * Job names from the last successful job-list request. The list is cleared and refilled on
     * each tap of the job row, and the picker's selected position indexes into it.
     */
    private val jobList: MutableList<String> = mutableListOf()

    override fun getLayoutId(): Int = R.layout.activity_edit_information

    /**
     * Request code for the monologue editor. The label screen uses 2, and onActivityResult tells
     * the two apart by these values, so they must stay different.
     */
    private val monologueRequestCode: Int = 1

    override fun initView() {
        // The toolbar serves as the action bar with its title hidden. Its navigation icon only
        // closes the screen and triggers no save.
        findViewById<Toolbar>(R.id.toolbar_edit_information).apply {
            setSupportActionBar(this)
            supportActionBar?.setDisplayShowTitleEnabled(false)
            setNavigationOnClickListener { finish() }
        }

        // This is the only caller of showAvatarSourceDialog, and it passes true, so the picker
        // always opens in avatar crop mode.
        findViewById<LinearLayoutCompat>(R.id.avatar_container_edit_information).setOnClickListener {
            showAvatarSourceDialog(true)
        }

        findViewById<InformationListItem>(R.id.nickname_edit_information).setOnClickListener {
            // The nickname dialog is prefilled with the row's current text and accepts at most 10
            // characters.
            InputDialog.show(
                    this@EditInformationActivity,
                    R.string.nickname_dialog_title,
                    R.string.nickname_dialog_hint,
                    R.string.dialog_ok,
                    R.string.dialog_cancel
            ).setHintText(R.string.nickname_dialog_hint)
                    .setInputText(findViewById<InformationListItem>(R.id.nickname_edit_information)
                            .findViewById<AppCompatTextView>(R.id.tail_text)
                            .text
                            .toString()
                    )
                    .setInputInfo(InputInfo().apply {
                        setMAX_LENGTH(10)
                    })
                    .setOnOkButtonClickListener(object : OnInputDialogButtonClickListener {
                        override fun onClick(dialog: BaseDialog?, v: View?, inputStr: String?): Boolean {
                            // The row is updated before submitInfo runs because submitInfo reads
                            // the nickname back from this row, not from inputStr.
                            findViewById<InformationListItem>(R.id.nickname_edit_information).setTailText(inputStr)
                            dialog!!.doDismiss()
                            submitInfo()
                            return true
                        }
                    })
                    .setOnCancelButtonClickListener(NoOpInputCancelListener)
        }

        // The age, height, weight and emotion rows share one pattern. The picker opens on the
        // row's current value, and its listener writes the chosen list entry into the row. Saving
        // happens through showWheelPicker's save button, not here.
        findViewById<InformationListItem>(R.id.age_edit_information).setOnClickListener {
            showWheelPicker(
                    object : OnPickerSelectListener {
                        override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View) {
                            // options1 is an index into the list passed to the picker, so
                            // ageList() must return the same order on each call.
                            findViewById<InformationListItem>(R.id.age_edit_information)
                                    .findViewById<AppCompatTextView>(R.id.tail_text).text =
                                    ProfileOptions.ageList()[options1]
                        }
                    },
                    ProfileOptions.ageList(),
                    findViewById<InformationListItem>(R.id.age_edit_information)
                            .findViewById<AppCompatTextView>(R.id.tail_text).text.toString()
            )
        }

        // The chosen height text is stored in the row exactly as listed and sent unchanged as
        // stature.
        findViewById<InformationListItem>(R.id.height_edit_information).setOnClickListener {
            showWheelPicker(
                    object : OnPickerSelectListener {
                        override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View) {
                            findViewById<InformationListItem>(R.id.height_edit_information)
                                    .findViewById<AppCompatTextView>(R.id.tail_text).text =
                                    ProfileOptions.heightList()[options1]

                        }
                    },
                    ProfileOptions.heightList(),
                    findViewById<InformationListItem>(R.id.height_edit_information)
                            .findViewById<AppCompatTextView>(R.id.tail_text).text.toString()
            )
        }

        // Weight works like height: the chosen text is sent as it is shown.
        findViewById<InformationListItem>(R.id.weight_edit_information).setOnClickListener {
            showWheelPicker(
                    object : OnPickerSelectListener {
                        override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View) {
                            findViewById<InformationListItem>(R.id.weight_edit_information)
                                    .findViewById<AppCompatTextView>(R.id.tail_text).text =
                                    ProfileOptions.weightList()[options1]
                        }
                    },
                    ProfileOptions.weightList(),
                    findViewById<InformationListItem>(R.id.weight_edit_information)
                            .findViewById<AppCompatTextView>(R.id.tail_text).text.toString()
            )
        }

        // The city dialog is single-line, pre-selects the existing text so typing replaces it, and
        // accepts at most 15 characters.
        findViewById<InformationListItem>(R.id.city_edit_information).setOnClickListener {
            InputDialog.show(
                    this@EditInformationActivity,
                    R.string.city_dialog_title,
                    R.string.city_dialog_hint,
                    R.string.dialog_ok,
                    R.string.dialog_cancel
            ).setHintText(R.string.city_dialog_hint)
                    .setInputText(findViewById<InformationListItem>(R.id.city_edit_information)
                            .findViewById<AppCompatTextView>(R.id.tail_text).text.toString()
                    )
                    .setInputInfo(InputInfo().apply {
                        setMultipleLines(false)
                        setSelectAllText(true)
                        setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS)
                        setMAX_LENGTH(15)
                    })
                    .setOnOkButtonClickListener(object : OnInputDialogButtonClickListener {
                        override fun onClick(dialog: BaseDialog?, v: View?, inputStr: String?): Boolean {
                            // The row is set first so that submitInfo picks up the new city.
                            findViewById<InformationListItem>(R.id.city_edit_information).setTailText(inputStr)
                            submitInfo()
                            dialog!!.doDismiss()
                            return true
                        }
                    })
                    .setOnCancelButtonClickListener(NoOpCityCancelListener)
        }

        findViewById<InformationListItem>(R.id.job_edit_information).setOnClickListener {
            // The job list is fetched on every tap with caching off, so the picker shows the list
            // from the latest reply. Nothing opens until the response arrives.
            HttpRequest.postJson(
                    ApiUrls.AppUrls.jobListUrl()
            ).setCacheEnabled(false).asClass(BasicEntity::class.java)
                    .let { HttpLifecycle.bind(it, this@EditInformationActivity) }
                    .subscribe(Consumer { entity ->
                        when (entity.code) {
                            "200" -> {
                                // Clearing first keeps repeated taps from appending duplicate
                                // names. The listener below reads jobList at selection time, so
                                // its index matches the list the picker was built from.
                                jobList.clear()
                                entity.data.jobInfo.forEach { jobInfo ->
                                    jobList.add(jobInfo.name)
                                }
                                showWheelPicker(
                                        object : OnPickerSelectListener {
                                            override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View) {
                                                findViewById<InformationListItem>(R.id.job_edit_information)
                                                        .findViewById<AppCompatTextView>(R.id.tail_text)
                                                        .text =
                                                        jobList[options1]
                                            }

                                        },
                                        jobList,
                                        findViewById<InformationListItem>(R.id.job_edit_information)
                                                .findViewById<AppCompatTextView>(R.id.tail_text).text.toString()
                                )
                            }
                            else -> {
                                // A non-200 reply shows the server message, or a generic failure
                                // text when that is null, and the picker is not opened. Transport
                                // errors go to NoOpErrorConsumer and show nothing.
                                ToastUtil.show(
                                        this,
                                        entity.msg ?: getString(R.string.request_failed)
                                )
                            }
                        }
                    }, NoOpErrorConsumer)
        }

        // The emotion row holds display text; submitInfo maps that text to a code through
        // emotionCodeMap before sending.
        findViewById<InformationListItem>(R.id.emotion_edit_information).setOnClickListener {
            showWheelPicker(
                    object : OnPickerSelectListener {
                        override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View) {
                            findViewById<InformationListItem>(R.id.emotion_edit_information)
                                    .findViewById<AppCompatTextView>(R.id.tail_text).text =
                                    ProfileOptions.emotionList()[options1]
                        }
                    },
                    ProfileOptions.emotionList(),
                    findViewById<InformationListItem>(R.id.emotion_edit_information)
                            .findViewById<AppCompatTextView>(R.id.tail_text).text.toString()
            )
        }

        findViewById<InformationListItem>(R.id.label_edit_information).setOnClickListener {
            // Opens the label screen with the current label text under position_set and request
            // code 2. onActivityResult writes the returned label extra into the row and then
            // submits.
            Router.getInstance().build("/home/main/user/add_label")
                    .withString(
                            "position_set",
                            findViewById<InformationListItem>(R.id.label_edit_information)
                                    .findViewById<AppCompatTextView>(R.id.tail_text)
                                    .text.toString()
                    )
                    .navigation(this@EditInformationActivity, 2)
        }

        findViewById<InformationListItem>(R.id.monologue_edit_information).setOnClickListener {
            // Opens the text input screen with the current monologue and a 50-character limit. The
            // edited text comes back under the same extra name.
            Router.getInstance().build("/home/main/edit_information/input")
                    .withString(
                            "input_content_string",
                            findViewById<InformationListItem>(R.id.monologue_edit_information)
                                    .findViewById<AppCompatTextView>(R.id.tail_text).text.toString()
                    )
                    .withInt("max_length", 50)
                    .navigation(this, monologueRequestCode)
        }

        // The bottom button's listener does nothing, so saving relies entirely on the per-row
        // submits.
        findViewById<AppCompatButton>(R.id.button_edit_information).setOnClickListener(NoOpClickListener)
    }

    override fun initData() {
        // Loading starts here. Until fillUserInfo runs, the rows hold only their layout defaults.
        fetchUserInfo()
    }

    private fun fetchUserInfo() {
        // The feature switch picks between two user-info endpoints. submitInfo checks the same
        // switch for its update endpoint, so loading and saving use a matching pair. The user id
        // comes from the stored user info and is null if none is stored.
        HttpRequest.postEncryptJson(
                if (FeatureSwitchHelper.getInstance().getBoolean("switch")) ApiUrls.AppUrls.switchedUserInfoUrl() else ApiUrls.AppUrls.userInfoUrl()
        ).add("dUserId", UserManager.instance.getUserInfo()?.userId)
                .asClass(OtherUserEntity::class.java)
                .let { HttpLifecycle.bind(it, this) }
                .subscribe(
                        Consumer { entity ->
                            when (entity.code) {
                                "200" -> {
                                    // Non-200 codes and errors close the screen, so no submit can
                                    // send the empty rows over the saved profile.
                                    fillUserInfo(entity.data)
                                }
                                else -> {
                                    ToastUtil.show(this, entity.msg ?: getString(R.string.request_failed))
                                    finish()
                                }
                            }
                        },
                        Consumer {
                            ToastUtil.show(this, getString(R.string.request_error))
                            finish()
                        }
                )
    }

    /**
     * Opens the camera or gallery. On a result it displays the image and starts the upload and
     * save. Cancelling leaves both the avatar and headImage unchanged.
     */
    private fun pickImage(fromCamera: Boolean, isAvatar: Boolean) {
        // openPicker has to run first because it assigns selectionModel. Without it, the safe call
        // would skip forResult.
        openPicker(fromCamera, isAvatar)
        selectionModel?.forResult(object : OnResultCallbackListener<LocalMedia> {
            override fun onResult(result: MutableList<LocalMedia>?) {
                val firstImage = result?.get(0)
                // Takes the first selected item and prefers its cropped file, then the compressed
                // copy, then the real path. If the path is null, an invalid-path toast is shown
                // and nothing is uploaded.
                val path = firstImage?.cutPath
                        ?: result?.get(0)?.compressPath
                        ?: result?.get(0)?.realPath
                if (path != null) {
                    // avatarPath is kept after the upload so that a retry from showBottomTip can
                    // upload the same file again.
                    avatarPath = path
                    Glide.with(this@EditInformationActivity)
                            .load(avatarPath)
                            .into(findViewById<RoundedImageView>(R.id.avatar_edit_information))
                    uploadAvatarAndSubmit()
                } else {
                    ToastUtil.show(this@EditInformationActivity, getString(R.string.image_path_invalid))
                }
            }

            override fun onCancel() {
            }
        })
    }

    /**
     * Sets up a single-image selection with 1:1 cropping and compression. The result is stored in
     * selectionModel and not started here.
     */
    private fun openPicker(fromCamera: Boolean, isAvatar: Boolean) {
        ensurePictureStyle()
        ensureCropStyle()
        val mimeType = PictureMimeType.ofImage()

        selectionModel = if (fromCamera) {
            PictureSelector.create(this)
                    .openCamera(mimeType)
        } else {
            PictureSelector.create(this)
                    .openGallery(mimeType)
        }

        // For avatars the crop is fixed, with a circular dimmed overlay and no frame or grid.
        // Otherwise free-style cropping with a frame and grid is allowed. GIFs are excluded, and
        // output is compressed at quality 100.
        selectionModel?.apply {
            imageEngine(ImageEngineProvider.createEngine())
                    .selectionMode(PictureConfig.SINGLE)
                    .setPictureStyle(pictureStyle)
                    .setPictureCropStyle(cropStyle)
                    .isCamera(true)
                    .isZoomAnim(true)
                    .isOpenClickSound(true)
                    .cutOutQuality(50)
                    .isGif(false)
                    .isPreviewImage(true)
                    .isEnableCrop(true)
                    .freeStyleCropEnabled(!isAvatar)
                    .circleDimmedLayer(isAvatar)
                    .withAspectRatio(1, 1)
                    .showCropFrame(!isAvatar)
                    .showCropGrid(!isAvatar)
                    .rotateEnabled(true)
                    .scaleEnabled(true)
                    .isDragFrame(true)
                    .hideBottomControls(false)
                    .isCompress(true)
                    .compressFocusAlpha(true)
                    .compressQuality(100)
                    .synOrAsy(true)
                    .isReturnEmpty(false)
                    .isAndroidQTransform(true)
                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                    .isOriginalImageControl(false)
                    .setLanguage(LanguageConfig.CHINESE)
                    .isMaxSelectEnabledMask(true)
        }
    }

    /**
     * Built on first use only; later picker openings reuse the same style object.
     */
    private fun ensurePictureStyle() {
        if (pictureStyle == null) {
            pictureStyle = PictureParameterStyle().apply {
                isChangeStatusBarFontColor = true
                isOpenCompletedNumStyle = false
                pictureStatusBarColor = ColorResolver.getColor(R.color.picture_selector_title_bar_bg)
                pictureTitleBarBackgroundColor = ColorResolver.getColor(R.color.picture_selector_title_bar_bg)
                pictureContainerBackgroundColor = ColorResolver.getColor(android.R.color.white)
                pictureLeftBackIcon = R.mipmap.ic_back_arrow
                pictureTitleTextColor = ColorResolver.getColor(R.color.picture_selector_title_text)
                pictureRightDefaultTextColor = ColorResolver.getColor(R.color.picture_selector_title_text)
                picturePreviewBottomBgColor = ColorResolver.getColor(R.color.picture_selector_bottom_bg)
                pictureNavBarColor = ColorResolver.getColor(R.color.picture_selector_bottom_bg)
                pictureBottomBgColor = ColorResolver.getColor(R.color.picture_selector_bottom_bg)
            }
        }
    }

    /**
     * Follows the same lazy pattern as ensurePictureStyle, using the picker's title bar, bottom
     * bar and title text colours.
     */
    private fun ensureCropStyle() {
        if (cropStyle == null) {
            cropStyle = PictureCropParameterStyle(
                ColorResolver.getColor(R.color.picture_selector_title_bar_bg),
                ColorResolver.getColor(R.color.picture_selector_title_bar_bg),
                ColorResolver.getColor(R.color.picture_selector_bottom_bg),
                ColorResolver.getColor(R.color.picture_selector_title_text),
                true
            )
        }
    }

    /**
     * Offers the source menu from photo_source_menu. Position 0 opens the camera, position 1 opens
     * the gallery, and any other position does nothing.
     */
    private fun showAvatarSourceDialog(isAvatar: Boolean) {
        MaterialDialog(this, BottomSheet(LayoutMode.WRAP_CONTENT)).apply {
            listItems(R.array.photo_source_menu) { _, position, _ ->
                if (position == 0) pickImage(true, isAvatar)
                if (position == 1) pickImage(false, isAvatar)
            }
            cornerRadius(5f)
            // Binds the sheet to this activity's lifecycle so that it goes away with the activity.
            this.lifecycleOwner(this@EditInformationActivity)
            show()
        }
    }

    /**
     * Shows the message at the bottom for 3000 ms. Its retry action reruns uploadAvatarAndSubmit
     * with the same avatarPath and then closes the bar.
     */
    private fun showBottomTip(text: String) {
        BottomBar.Builder(this)
                .gravity(BottomBar.Gravity.BOTTOM)
                .message(text)
                .duration(3000L)
                .primaryActionText(R.string.upload_retry_action)
                .primaryActionTapListener(object : BottomBar.OnActionTapListener {
                    override fun onActionTapped(bottomBar: BottomBar) {
                        uploadAvatarAndSubmit()
                        bottomBar.dismiss()
                    }
                })
                .build()
                .show()
    }

    /**
     * Sends the whole profile, read back from the rows, whichever single field changed. The wait
     * dialog opens first. It is closed by the success handler, the error handler or the
     * reserved-nickname check.
     */
    private fun submitInfo() {
        showWaitDialog()
        nickname = findViewById<InformationListItem>(R.id.nickname_edit_information)
                .findViewById<AppCompatTextView>(R.id.tail_text).text.toString()
        birthYear = findViewById<InformationListItem>(R.id.age_edit_information)
                .findViewById<AppCompatTextView>(R.id.tail_text).text.toString()
        // The age row shows the value that convertAgeYear produced in fillUserInfo. The same
        // conversion is applied here to the row text before it is sent as birthyear.
        birthYear = TimeFormatter.convertAgeYear(birthYear)
        height = findViewById<InformationListItem>(R.id.height_edit_information)
                .findViewById<AppCompatTextView>(R.id.tail_text).text.toString()
        weight = findViewById<InformationListItem>(R.id.weight_edit_information)
                .findViewById<AppCompatTextView>(R.id.tail_text).text.toString()
        city = findViewById<InformationListItem>(R.id.city_edit_information)
                .findViewById<AppCompatTextView>(R.id.tail_text).text.toString()
        // If emotionCodeMap is null or does not contain the text as a key, emotionCode stays null
        // and emotionStatus is sent as null.
        val emotion = findViewById<InformationListItem>(R.id.emotion_edit_information)
                .findViewById<AppCompatTextView>(R.id.tail_text).text.toString()
        // Maps the displayed emotion text back to the code sent to the server
        emotionCode = ProfileOptions.emotionCodeMap()?.get(emotion)
        label = findViewById<InformationListItem>(R.id.label_edit_information)
                .findViewById<AppCompatTextView>(R.id.tail_text).text.toString()
        job = findViewById<InformationListItem>(R.id.job_edit_information)
                .findViewById<AppCompatTextView>(R.id.tail_text).text.toString()
        monologue = findViewById<InformationListItem>(R.id.monologue_edit_information)
                .findViewById<AppCompatTextView>(R.id.tail_text).text.toString()
        // A nickname matching that reserved string is rejected before any request is made. The
        // wait dialog closes and the rows are filled again from the saved profile.
        if (nickname?.trim() == getString(R.string.reserved_nickname)) {
            hideWait()
            ToastUtil.show(this, "不能使用名称\"$nickname\"！")
            fetchUserInfo()
            return
        }
        // Both background fields are always sent empty. Every other field is the snapshot taken
        // above, and headImage is either the stored server value or the newly uploaded URL.
        HttpRequest
                .postEncryptJson(
                        if (FeatureSwitchHelper.getInstance().getBoolean("switch")) ApiUrls.AppUrls.switchedUpdateInfoUrl() else ApiUrls.AppUrls.updateInfoUrl()
                )
                .add("backImg", "")
                .add("backVideo", "")
                .add("userName", nickname)
                .add("birthyear", birthYear)
                .add("stature", height)
                .add("weight", weight)
                .add("city", city)
                .add("emotionStatus", emotionCode)
                .add("label", label)
                .add("job", job)
                .add("autograph", monologue)
                .add("headImage", headImage)
                .asClass(BaseEntity::class.java)
                .let { HttpLifecycle.bind(it, this) }
                .subscribe(
                        Consumer { entity ->
                            hideWait()
                            // Only code 200 counts as saved. Any other code shows the server
                            // message, or a generic failure text when it is null. Either way the
                            // rows keep the edited text, so a later submit sends it again.
                            when (entity.code) {
                                "200" -> {
                                    ToastUtil.show(this@EditInformationActivity, "修改成功")
                                }
                                else -> {
                                    ToastUtil.show(
                                            this@EditInformationActivity,
                                            entity.msg ?: getString(R.string.request_failed)
                                    )
                                }
                            }
                        },
                        Consumer {
                            // On a transport error the wait dialog closes and a generic error is
                            // shown. The rows are not reloaded.
                            hideWait()
                            ToastUtil.show(
                                    this@EditInformationActivity,
                                    getString(R.string.request_error)
                            )
                        }
                )
    }

    /**
     * Local file of the last picked avatar. An empty string means no image has been picked, and
     * uploadAvatarAndSubmit then goes straight to submitInfo.
     */
    var avatarPath: String = ""

    /**
     * Uploads the picked image under the name headImage, then saves the profile with the returned
     * URL. On failure the wait dialog closes and a retry tip appears. On success the wait dialog
     * closes, and submitInfo then opens it again.
     */
    private fun uploadAvatarAndSubmit() {
        showWaitDialog()
        if (avatarPath.isNotEmpty()) {
            AvatarUploader.getInstance().upload(
                    avatarPath,
                    "headImage",
                    object : AvatarUploader.UploadCallback {
                        override fun onFailure(error: String) {
                            hideWait()
                            showBottomTip(getString(R.string.network_error))
                        }

                        // Progress is not shown; the wait dialog stays open until success or
                        // failure.
                        override fun onProgress(progress: Int) {
                            // ignore
                        }

                        override fun onSuccess(url: String) {
                            hideWait()
                            headImage = url
                            submitInfo()
                        }
                    }
            )
        } else {
            submitInfo()
        }
    }

    /**
     * Writes the loaded profile into the rows that every later submit reads back. The avatar URL
     * is visitPath joined directly to headImage, and the placeholder is shown while loading and on
     * error. Gender is shown through genderMap, but submitInfo never reads that row, so gender is
     * not sent.
     */
    private fun fillUserInfo(userData: OtherUserEntity.Data) {
        Glide.with(this@EditInformationActivity)
                .load(userData.visitPath + userData.userInfo.headImage)
                .placeholder(R.mipmap.ic_avatar_placeholder)
                .error(R.mipmap.ic_avatar_placeholder)
                .into(findViewById<RoundedImageView>(R.id.avatar_edit_information))
        findViewById<InformationListItem>(R.id.nickname_edit_information)
                .setTailText(userData.userInfo.userName)
        findViewById<InformationListItem>(R.id.gender_edit_information)
                .setTailText(ProfileOptions.genderMap()?.get(userData.userInfo.sex))
        findViewById<InformationListItem>(R.id.age_edit_information)
                .setTailText(
                        TimeFormatter.convertAgeYear(userData.userInfo.birthyear)
                )
        findViewById<InformationListItem>(R.id.height_edit_information)
                .setTailText(userData.userInfo.stature)
        findViewById<InformationListItem>(R.id.weight_edit_information)
                .setTailText(userData.userInfo.weight)
        findViewById<InformationListItem>(R.id.city_edit_information)
                .setTailText(userData.userInfo.city)
        // Emotion codes are turned into display text with emotionMap; submitInfo reverses this
        // with emotionCodeMap.
        findViewById<InformationListItem>(R.id.emotion_edit_information)
                .setTailText(ProfileOptions.emotionMap()?.get(userData.userInfo.emotionStatus))
        findViewById<InformationListItem>(R.id.label_edit_information)
                .setTailText(userData.userInfo.label)
        findViewById<InformationListItem>(R.id.job_edit_information)
                .setTailText(userData.userInfo.job)
        findViewById<InformationListItem>(R.id.monologue_edit_information)
                .setTailText(userData.userInfo.autograph)
        headImage = userData.userInfo.headImage
    }

    /**
     * Opens a single-column wheel of dataList positioned on currentText. The selection is applied
     * and saved only through the custom save button.
     */
    private fun showWheelPicker(listener: OnPickerSelectListener, dataList: List<String>, currentText: String) {
        var pickerView: OptionsPicker<String>? = null
        // pickerView is local and still null here, so a new picker is built on every call. The
        // custom layout's click handlers capture this variable and use the picker once build has
        // assigned it.
        if (pickerView == null) pickerView = PickerBuilder(this, listener).apply {
            setLayoutRes(
                    R.layout.view_pick_information,
                    object : PickerLayoutListener {
                        override fun customLayout(v: View?) {
                            v!!.findViewById<AppCompatTextView>(R.id.cancel_date_picker)
                                    .setOnClickListener {
                                        // Cancel only dismisses the picker, so both the row and
                                        // the server keep the old value.
                                        pickerView?.dismiss()
                                    }

                            v.findViewById<AppCompatTextView>(R.id.save_time_picker)
                                    .setOnClickListener {
                                        // returnData hands the selection to the listener, which
                                        // writes it into the row. It must come before submitInfo,
                                        // which reads that row; otherwise the old value would be
                                        // sent.
                                        pickerView?.returnData()
                                        submitInfo()
                                        pickerView?.dismiss()
                                    }
                        }
                    }
            )
            // The centre item uses the accent colour and the other items use the unselected tab
            // colour, with five rows visible.
            setTextColorCenter(ColorResolver.getColor(R.color.indicator_accent))
            setTextColorOut(ColorResolver.getColor(R.color.tab_title_unselected))
            setContentTextSize(15)
            setDividerType(WheelView.DividerType.FILL)
            setDividerColor(ColorResolver.getColor(R.color.indicator_accent))
            setLineSpacingMultiplier(2.0f)
            setItemVisibleCount(5)
        }.build<String>().apply {
            setPicker(dataList)
            // Starts on the current value's index, or on the first entry when the text is not in
            // the list. For example, with list 160, 170 and current text 170, the wheel opens at
            // index 1; with an empty row it opens at index 0.
            setSelectOptions(
                    if (dataList.indexOf(currentText) != -1) dataList.indexOf(currentText)
                    else 0
            )
            show(true)
        }
    }

    /**
     * Handles the results of the monologue and label screens. Any result other than RESULT_OK
     * returns early, so cancelling those screens neither changes a row nor saves.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            monologueRequestCode -> {
                // A missing intent or extra leaves the monologue row empty.
                findViewById<InformationListItem>(R.id.monologue_edit_information)
                        .findViewById<AppCompatTextView>(R.id.tail_text)
                        .text = data?.getStringExtra("input_content_string")
            }
            2 -> {
                findViewById<InformationListItem>(R.id.label_edit_information)
                        .setTailText(data?.getStringExtra("label"))
            }
        }
        // Runs for every RESULT_OK result, whichever request code it carries, and saves the full
        // profile.
        submitInfo()
    }

}
