/*
 * Collects a feedback report made of free text, a chosen feedback type, an optional phone number
 * and up to five photos, and posts it to a server. photoPaths drives the photo grid: index 0 holds
 * an empty placeholder that acts as the add slot, and real photo paths follow it. Picking photos
 * goes from a bottom sheet to PictureSelector, then to uploadPhotos, which fills uploadedFiles.
 * Deleting a photo edits photoPaths and uploadedFiles together. Each change to photos or text
 * recomputes whether the submit button is enabled, and submitFeedback sends uploadedFiles as
 * fileIds.
 */
package com.veltedex.yiqudao.view.main.mine.feedback

import android.content.pm.ActivityInfo
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.Toolbar
import com.alibaba.android.arouter.facade.annotation.Route
import com.luck.picture.lib.PictureSelectionModel
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.decoration.GridSpacingItemDecoration
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.luck.picture.lib.style.PictureCropParameterStyle
import com.luck.picture.lib.style.PictureParameterStyle
import com.luck.picture.lib.language.LanguageConfig
import com.veltedex.yiqudao.R
import com.veltedex.yiqudao.base.activity.BaseActivity
import com.veltedex.yiqudao.base.adapter.FeedbackTypeAdapter
import com.veltedex.yiqudao.base.adapter.QuestionFeedbackPhotoAdapter
import com.veltedex.yiqudao.entity.BaseEntity
import com.veltedex.yiqudao.entity.OptionEntity
import unnamed.ApiUrls
import unnamed.AvatarUploader
import unnamed.ViewStateHelper
import unnamed.ClickUtils
import unnamed.ColorResolver
import io.reactivex.rxjava3.functions.Consumer
import unnamed.DensityUtils
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import unnamed.FeatureSwitchHelper
import unnamed.HttpLifecycle
import unnamed.HttpRequest
import unnamed.ImageEngineProvider
import unnamed.ImagePreview
import com.afollestad.materialdialogs.list.listItems
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import unnamed.ToastUtil

@Route(path = "/home/main/help_feedback/question_feedback")
class QuestionFeedbackActivity : BaseActivity() {
    /**
     * Created in initRecyclerViews and wrapped around photoPaths, so it must exist before initData
     * attaches its click listener.
     */
    private lateinit var photoAdapter: QuestionFeedbackPhotoAdapter
    private lateinit var optionAdapter: FeedbackTypeAdapter
    /**
     * Rebuilt on every openPicker call, so it always matches the latest camera or gallery choice
     * and slot count.
     */
    private var pictureSelectionModel: PictureSelectionModel? = null
    /**
     * Built lazily on first use and then reused by every later picker session; cropStyle follows
     * the same rule.
     */
    private var pictureStyle: PictureParameterStyle? = null
    private var cropStyle: PictureCropParameterStyle? = null
    private var content: String = ""
    /**
     * Starts as [""] with the placeholder alone and keeps new paths newest first after index 0.
     * The placeholder is dropped once five photos are held and put back when the count falls to
     * four.
     */
    private var photoPaths: MutableList<String> = mutableListOf("")
    /**
     * One map per uploaded photo, in photoPaths order minus the placeholder; the whole list is
     * replaced by each successful upload and is sent as fileIds.
     */
    private var uploadedFiles: MutableList<Map<String, String>> = mutableListOf()
    private var phone: String = ""

    // layout resource of this screen
    override fun getLayoutId(): Int = R.layout.activity_question_feedback

    /**
     * Uses photoAdapter and optionAdapter, which are lateinit, so this must run after initView has
     * called initRecyclerViews.
     */
    override fun initData() {
        findViewById<Toolbar>(R.id.toolbar)
            .setNavigationOnClickListener { finish() }

        val etContent = findViewById<AppCompatEditText>(R.id.content_question_feedback)
        etContent.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Every edit stores the full text and re-checks the submit button, so clearing the
            // field disables it again.
            override fun afterTextChanged(s: Editable?) {
                content = s.toString()
                updateSubmitState()
            }
        })

        val etPhone = findViewById<AppCompatEditText>(R.id.phone_question_feedback)
        etPhone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // The phone number is only stored; it plays no part in enabling submission.
            override fun afterTextChanged(s: Editable?) {
                phone = s.toString()
            }
        })

        // Sends whatever uploadedFiles holds at the moment of the click, and the upload finishes
        // asynchronously.
        findViewById<AppCompatButton>(R.id.submit_question_feedback).setOnClickListener {
            submitFeedback(uploadedFiles)
        }

        photoAdapter.setOnItemClickListener { _, _, position ->
            if (!ClickUtils.Companion.isFastClick()) {
                when {
                    // Only a tap on the placeholder at index 0 opens the source menu; a tap on any
                    // real photo, including index 0 when the grid is full, opens the view/delete
                    // menu for that position.
                    position == 0 && photoAdapter.data[0] == "" -> showPhotoSourceDialog()
                    else -> showPhotoActionDialog(position)
                }
            }
        }

        // Single choice: the tapped position replaces the previous one and the whole grid is
        // redrawn so the old highlight clears.
        optionAdapter.setOnItemClickListener { _, _, position ->
            optionAdapter.selectedPosition = position
            optionAdapter.notifyDataSetChanged()
        }
    }

    override fun initView() {
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayShowTitleEnabled(false)
        initRecyclerViews()
        loadOptions()
    }

    /**
     * Needs non-empty text and at least one real path. For example, [""] stays disabled, while
     * ["", a] with text is enabled.
     */
    private fun updateSubmitState() {
        ViewStateHelper.setButtonEnabled(
            findViewById<AppCompatButton>(R.id.submit_question_feedback),
            !TextUtils.isEmpty(content) && photoPaths.isNotEmpty() && !(photoPaths.size == 1 && photoPaths[0] == "")
        )
    }

    /**
     * Fills the type grid from the server; any code other than "200" leaves the grid as it was.
     */
    private fun loadOptions() {
        HttpLifecycle.bind(
            HttpRequest.postEncryptJson(
                if (FeatureSwitchHelper.getInstance().getBoolean("switch")) {
                    ApiUrls.AppUrls.feedbackOptionsAlt()
                } else {
                    ApiUrls.AppUrls.feedbackOptions()
                },
            ).asClass(OptionEntity::class.java),
            this
        ).subscribe(Consumer { response ->
            if (response.code == "200") {
                optionAdapter.setList(response.data.reportList)
            }
        })
    }

    private fun initRecyclerViews() {
        // The adapter is given photoPaths itself; later changes are pushed with setList(photoPaths)
        // after each edit.
        photoAdapter = QuestionFeedbackPhotoAdapter(photoPaths)
        // Five columns match the five-photo limit, so a full set fills one row.
        val photoLayoutManager = androidx.recyclerview.widget.GridLayoutManager(this, 5)
        findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.list_photo_question_feedback).run {
            adapter = photoAdapter
            setHasFixedSize(false)
            val spacing = DensityUtils.dp2px(5f)
            addItemDecoration(GridSpacingItemDecoration(5, spacing, false))
            layoutManager = photoLayoutManager
        }

        optionAdapter = FeedbackTypeAdapter()
        val optionLayoutManager = androidx.recyclerview.widget.GridLayoutManager(this, 3)
        findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.feedback_recycler).run {
            adapter = optionAdapter
            setHasFixedSize(false)
            val spacing = DensityUtils.dp2px(25f)
            addItemDecoration(GridSpacingItemDecoration(3, spacing, false))
            layoutManager = optionLayoutManager
        }
    }

    private fun showPhotoSourceDialog() {
        MaterialDialog(this, BottomSheet(LayoutMode.WRAP_CONTENT)).let { dialog ->
            // 显示从相机和相册中选择的弹窗
            dialog.listItems(R.array.photo_source_menu, selection = { _, index, _ ->
                when (index) {
                    // Index 0 of R.array.photo_source_menu opens the camera, and index 1 opens the
                    // gallery.
                    0 -> {
                        openPictureSelector(true)
                    }

                    1 -> {
                        openPictureSelector(false)
                    }
                }
            })
            dialog.cornerRadius(5F)
            dialog.lifecycleOwner(this)
            dialog.show()
        }
    }

    private fun showPhotoActionDialog(position: Int) {
        MaterialDialog(this, BottomSheet(LayoutMode.WRAP_CONTENT)).let { dialog ->
            // 点击图片后的操作弹窗：查看或删除
            dialog.listItems(R.array.photo_item_menu, selection = { _, index, _ ->
                when (index) {
                    0 -> {
                        // Previews just the tapped photo as a one-item list starting at its only
                        // entry.
                        ImagePreview.show(this, listOf(photoPaths[position]), 0)
                    }

                    1 -> {
                        // the empty placeholder at index 0 shifts photo positions by one
                        val hasPlaceholder = photoPaths[0] == ""
                        photoPaths.removeAt(position)
                        // Example: with ["", a, b], deleting position 2 (b) removes
                        // uploadedFiles[1]. With a full [e, d, c, b, a], position 2 maps straight
                        // to uploadedFiles[2].
                        uploadedFiles.removeAt(if (hasPlaceholder) position - 1 else position)
                        // A size of 4 with a real path at index 0 means the list was full without
                        // a placeholder, so the add slot comes back.
                        if (photoPaths.size == 4 && photoPaths[0] != "") {
                            photoPaths.add(0, "")
                        }
                        photoAdapter.setList(photoPaths)
                        updateSubmitState()
                    }
                }
            })
            dialog.cornerRadius(5F)
            dialog.lifecycleOwner(this)
            dialog.show()
        }
    }

    /**
     * Uploads every given path. Only onSuccess hides the wait dialog and replaces uploadedFiles
     * wholesale.
     */
    private fun uploadPhotos(fileList: List<String>) {
        showWaitDialog()
        AvatarUploader.getInstance().uploadFiles(fileList, null,
            "opinion/image",
            object : AvatarUploader.UploadCallback {
                override fun onSuccess(fileList: MutableList<Map<String, String>>) {
                    hideWait()
                    uploadedFiles = fileList
                }
            })
    }

    private fun openPictureSelector(isFromCamera: Boolean) {
        openPicker(isFromCamera)
        pictureSelectionModel?.forResult(object : OnResultCallbackListener<LocalMedia> {
            override fun onResult(result: MutableList<LocalMedia>?) {
                result?.takeIf { it.isNotEmpty() }?.let { selectedImages ->
                    for (media in selectedImages) {
                        // Prefers the cropped file, then the compressed one, then the real path,
                        // then the raw path.
                        val path = media.cutPath ?: media.compressPath
                        ?: media.realPath
                        ?: media.path
                        // Inserting at 1 keeps the placeholder first and puts later picks in
                        // front. Example: ["", a] plus picks x, y gives ["", y, x, a].
                        photoPaths.add(1, path)
                    }

                    // drop(1) runs before the placeholder can be removed, so it skips the
                    // placeholder and re-uploads all current photos, not just the new ones.
                    uploadPhotos(photoPaths.drop(1))

                    // Six entries means the placeholder plus five photos. Removing the placeholder
                    // hides the add slot once the limit is reached.
                    if (photoPaths.size == 6) {
                        photoPaths.removeAt(0)
                    }

                    photoAdapter.setList(photoPaths)
                    updateSubmitState()
                }
            }

            override fun onCancel() {}
        })

    }

    /**
     * Remaining free slots. ["", a, b] gives 5 − 3 + 1 = 3; a list with no placeholder gives 0; an
     * empty list gives 5.
     */
    private fun getMaxSelectNum(): Int {
        return if (photoPaths.isNotEmpty()) {
            if (photoPaths[0] == "") {
                5 - photoPaths.size + 1
            } else {
                0
            }
        } else {
            5
        }
    }

    /**
     * Posts the text, the selected type id, the phone number and the uploaded file maps in one
     * encrypted JSON request.
     */
    private fun submitFeedback(fileIds: MutableList<Map<String, String>>) {
        showWaitDialog()
        HttpLifecycle.bind(
            HttpRequest.postEncryptJson(
                if (FeatureSwitchHelper.getInstance().getBoolean("switch")) {
                    ApiUrls.AppUrls.feedbackSubmitAlt()
                } else {
                    ApiUrls.AppUrls.feedbackSubmit()
                },
            )
                .add("content", content)
                .add("type", optionAdapter.getItem(optionAdapter.selectedPosition).id)
                .add("phone", phone)
                .add("fileIds", fileIds)
                .asClass(BaseEntity::class.java),
            this
        ).subscribe(
            Consumer { response ->
                hideWait()
                // A "200" response shows a success toast and closes the screen; any other code
                // shows the server's msg, or request_failed when msg is null.
                when (response.code) {
                    "200" -> {
                        ToastUtil.show(this, "提交成功")
                        finish()
                    }
                    else -> {
                        val message = response.msg ?: getString(R.string.request_failed)
                        ToastUtil.show(this, message)
                    }
                }
            },
            Consumer {
                // On a request error, the wait dialog is also dismissed so the screen does not
                // stay blocked.
                hideWait()
                ToastUtil.show(this, getString(R.string.upload_error))
            }
        )
    }

    /**
     * Styles are prepared first because they are handed to the new selection model below.
     */
    private fun openPicker(isFromCamera: Boolean) {
        initPictureStyle()
        initCropStyle()

        pictureSelectionModel = if (isFromCamera) {
            PictureSelector.create(this).openCamera(PictureMimeType.ofImage())
        } else {
            PictureSelector.create(this).openGallery(PictureMimeType.ofImage())
        }

        pictureSelectionModel?.apply {
            imageEngine(ImageEngineProvider.createEngine())
            selectionMode(PictureConfig.MULTIPLE)
            // Caps the selection at the remaining slots, so a pick cannot push the list past five
            // photos.
            maxSelectNum(getMaxSelectNum())
            setPictureStyle(pictureStyle)
            setPictureCropStyle(cropStyle)
            isCamera(true)
            isZoomAnim(true)
            isOpenClickSound(true)
            cutOutQuality(50)
            isGif(false)
            isPreviewImage(true)
            isEnableCrop(true)
            freeStyleCropEnabled(true)
            circleDimmedLayer(false)
            // Starts the crop at a square frame; freeStyleCropEnabled above still lets the frame
            // be resized.
            withAspectRatio(1, 1)
            setCircleDimmedBorderColor(ColorResolver.getColor(R.color.indicator_accent))
            setCircleStrokeWidth(DensityUtils.dp2px(2F))
            showCropFrame(true)
            showCropGrid(true)
            rotateEnabled(true)
            scaleEnabled(true)
            isDragFrame(true)
            hideBottomControls(false)
            isCompress(true)
            compressFocusAlpha(true)
            compressQuality(100)
            synOrAsy(true)
            isReturnEmpty(false)
            isAndroidQTransform(true)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            isOriginalImageControl(false)
            setLanguage(LanguageConfig.CHINESE)
            isMaxSelectEnabledMask(true)
        }
    }

    private fun initCropStyle() {
        // Built only once and then reused by every later picker opening.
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

    private fun initPictureStyle() {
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

}
