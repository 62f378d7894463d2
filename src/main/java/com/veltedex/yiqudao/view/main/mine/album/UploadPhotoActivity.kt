/*
 * Lets the user collect up to maxSize photos in a three-column grid and upload them to the album.
 * The photoPaths list is shared by the grid adapter, the pickers and the upload. Index 0 holds an
 * empty placeholder that opens the picker, and photo paths follow it. Tapping the placeholder
 * offers camera or gallery, and the picks are appended; tapping a photo offers preview or removal.
 * Uploading first sends the files, then posts the returned file entries to an album endpoint, and
 * closes the screen with RESULT_OK when the server answers code 200.
 */
package com.veltedex.yiqudao.view.main.mine.album

import android.app.Activity
import android.content.pm.ActivityInfo
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.chad.library.adapter.base.BaseQuickAdapter
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.decoration.GridSpacingItemDecoration
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.luck.picture.lib.language.LanguageConfig
import com.veltedex.yiqudao.R
import com.veltedex.yiqudao.base.activity.BaseActivity
import com.veltedex.yiqudao.base.adapter.UploadPhotoAdapter
import com.veltedex.yiqudao.entity.BasicEntity
import unnamed.AvatarUploader
import com.andrognito.flashbar.Flashbar as BottomBar
import io.reactivex.rxjava3.functions.Consumer
import unnamed.ClickUtils
import unnamed.DensityUtils
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import unnamed.FeatureSwitchHelper
import unnamed.HttpLifecycle
import unnamed.HttpRequest
import unnamed.ImageEngineProvider
import unnamed.ApiUrls
import com.afollestad.materialdialogs.list.listItems
import com.afollestad.materialdialogs.MaterialDialog
import com.chad.library.adapter.base.listener.OnItemClickListener
import unnamed.ImagePreview
import unnamed.PictureStyles
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import unnamed.ToastUtil
import unnamed.ViewStateHelper

@Route(path = "/home/main/my_album/upload")
class UploadPhotoActivity : BaseActivity() {

    /**
     * Upper limit on picked photos, not counting the placeholder; it is 10 when no route argument
     * supplies another value.
     */
    @Autowired(name = "maxSize")
    @JvmField
    var maxSize = 10

    // The first entry "" is the placeholder cell for adding photos.
    private val photoPaths: MutableList<String> = mutableListOf("")
    /**
     * Built in initPhotoList over the photoPaths instance itself, so list edits appear once
     * notifyDataSetChanged or setList is called.
     */
    private lateinit var uploadPhotoAdapter: UploadPhotoAdapter

    override fun getLayoutId(): Int = R.layout.activity_upload_photo

    override fun initData() {
        initPhotoList()
    }

    override fun initView() {
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayShowTitleEnabled(false)
        // The back arrow closes the screen without setting a result.
        findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)
            .setNavigationOnClickListener { finish() }

        findViewById<androidx.appcompat.widget.AppCompatButton>(R.id.button_upload_photo)
            .setOnClickListener { uploadPhotos() }
    }

    /**
     * Uploads every picked photo; if the list holds only the placeholder, the user is asked to
     * pick images first.
     */
    private fun uploadPhotos() {
        // A copy: the shown list keeps its add cell and photos if the upload fails.
        val paths = photoPaths.toMutableList()
        // size - 1 is the photo count because index 0 is the placeholder; for [""] it is 0, so
        // nothing is uploaded.
        if (paths.size - 1 < 1) {
            ToastUtil.show(this, "请先选择上传的图片！")
            return
        }
        // Drop the add-photo placeholder before uploading.
        paths.removeAt(0)
        // The wait dialog is hidden inside the callback on both the success and the failure path.
        showWaitDialog()
        // A failure is routed through onSuccess with an empty list, so it hides the wait dialog
        // and shows the same error bar as an empty result.
        AvatarUploader.getInstance().uploadFiles(paths, null, "public/image", object : AvatarUploader.UploadCallback { override fun onFailure(msg: String) = onSuccess(emptyList<Map<String, String>>()); override fun onSuccess(entities: List<Map<String, String>>?) {
            hideWait()
            if (entities == null || entities.isEmpty()) {
                showUploadError()
            } else {
                submitPhotoPaths(entities)
            }
        } })
    }

    /**
     * Chooses the album endpoint by the "switch" feature flag and posts the uploaded file entries
     * with type 1. On code "200" the caller receives RESULT_OK and the screen closes. Otherwise
     * the server message, or a generic request error, is shown, and the picked photos stay in the
     * grid.
     */
    private fun submitPhotoPaths(entities: List<Map<String, String>>) {
        val requestUrl = if (FeatureSwitchHelper.getInstance().getBoolean("switch")) {
            ApiUrls.AppUrls.getSwitchAlbumUrl()
        } else {
            ApiUrls.AppUrls.getAlbumUrl()
        }

        val request = HttpRequest.postEncryptJson(requestUrl)
            .add("type", 1)
            .add("filePaths", entities)
            .asClass(BasicEntity::class.java)
        HttpLifecycle.bind(request, this)
            .subscribe(Consumer<BasicEntity> { entity ->
                if (entity.code == "200") {
                    setResult(Activity.RESULT_OK)
                    finish()
                } else {
                    ToastUtil.show(this, entity.msg)
                }
            }, Consumer<Throwable> {
                ToastUtil.show(this, getString(R.string.request_error))
            })
    }

    private fun initPhotoList() {
        // The adapter and the activity share one list instance, so both see every change.
        uploadPhotoAdapter = UploadPhotoAdapter(photoPaths)
        uploadPhotoAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                // Repeated fast taps are ignored so that one tap cannot open two dialogs.
                if (ClickUtils.isFastClick()) {
                    return
                }
                // Only the empty placeholder at index 0 opens the source dialog; every other cell
                // is treated as a photo.
                if (position == 0 && uploadPhotoAdapter.data[0] == "") {
                    showPhotoSourceDialog()
                } else {
                    showPhotoOptionsDialog(position)
                }
            }
        })
        val recyclerView = findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.list_upload_photo)
        recyclerView.adapter = uploadPhotoAdapter
        recyclerView.setHasFixedSize(false)
        // Three columns with 14dp spacing, matching the three-span layout manager below.
        recyclerView.addItemDecoration(
            GridSpacingItemDecoration(3, DensityUtils.dp2px(14f), false)
        )
        recyclerView.layoutManager = GridLayoutManager(this, 3)
    }

    /**
     * Item 0 previews the photos starting at this position. Item 1 removes the photo from the
     * shared list, redraws the grid and rechecks whether the upload button stays enabled.
     */
    private fun showPhotoOptionsDialog(position: Int) {
        val dialog = MaterialDialog(this, BottomSheet(LayoutMode.WRAP_CONTENT))
        dialog.listItems(R.array.album_options_item,
            selection = { _, which, _ ->
                when (which) {
                    0 -> ImagePreview.show(this@UploadPhotoActivity, photoPaths, position)
                    1 -> {
                        photoPaths.removeAt(position)
                        uploadPhotoAdapter.notifyDataSetChanged()
                        refreshSubmitButton()
                    }
                }
            })
        dialog.cornerRadius(5f)
        dialog.lifecycleOwner(this)
        dialog.show()
    }

    private fun showPhotoSourceDialog() {
        // With maxSize 10 and the placeholder plus 10 photos, the remaining slot count is 0, so no
        // picker opens.
        if (getRemainingSlots() < 1) {
            ToastUtil.show(this, "选择数量已到上限！")
            return
        }
        val dialog = MaterialDialog(this, BottomSheet(LayoutMode.WRAP_CONTENT))
        // Item 0 opens the camera and item 1 opens the gallery; any other choice does nothing.
        dialog.listItems(R.array.picture_upload,
            selection = { _, which, _ ->
                if (which == 0) {
                    selectPhotos(true)
                } else if (which == 1) {
                    selectPhotos(false)
                }
            })
        dialog.cornerRadius(5f)
        dialog.lifecycleOwner(this)
        dialog.show()
    }

    /**
     * Shows a bottom bar for 3 seconds; its action button only dismisses the bar through
     * DismissCallback.
     */
    private fun showUploadError() {
        val bottomBar = BottomBar.Builder(this)
        bottomBar.gravity(BottomBar.Gravity.BOTTOM)
        bottomBar.message("上传失败")
        bottomBar.duration(3000L)
        bottomBar.primaryActionText(R.string.upload_retry_action)
        bottomBar.primaryActionTapListener(DismissCallback())
        val bar = bottomBar.build()
        bar.show()
    }

    private fun selectPhotos(selectCamera: Boolean) {
        createPictureSelector(selectCamera).forResult(object : OnResultCallbackListener<LocalMedia> {
            override fun onResult(result: List<LocalMedia>?) {
                // A null or empty result is reported as a failed selection and leaves the list
                // unchanged.
                if (result == null || result.isEmpty()) {
                    ToastUtil.show(this@UploadPhotoActivity, getString(R.string.selected_image_failure))
                    return
                }
                for (media in result) {
                    // Uses the cropped file first, then the compressed one, then the original
                    // path.
                    val path = media.cutPath ?: media.compressPath ?: media.realPath
                    photoPaths.add(path)
                }
                // New paths land after the placeholder and any earlier photos, keeping index 0 as
                // the add cell.
                uploadPhotoAdapter.setList(photoPaths)
                refreshSubmitButton()
            }

            override fun onCancel() {}
        })
    }

    /**
     * Opens the camera or the gallery for images only, allowing multiple selection capped at the
     * remaining slots, with compression on and cropping off.
     */
    private fun createPictureSelector(openCamera: Boolean): com.luck.picture.lib.PictureSelectionModel {
        return (if (openCamera) {
            com.luck.picture.lib.PictureSelector.create(this@UploadPhotoActivity)
                .openCamera(PictureMimeType.ofImage())
        } else {
            com.luck.picture.lib.PictureSelector.create(this@UploadPhotoActivity)
                .openGallery(PictureMimeType.ofImage())
        })
            .imageEngine(ImageEngineProvider.createEngine())
            .maxSelectNum(getRemainingSlots())
            .selectionMode(PictureConfig.MULTIPLE)
            .setPictureStyle(PictureStyles.pictureStyle())
            .setPictureCropStyle(PictureStyles.cropStyle())
            .isCamera(true)
            .isZoomAnim(true)
            .isOpenClickSound(false)
            .cutOutQuality(50)
            .isOriginalImageControl(false)
            .isGif(false)
            .isPreviewImage(true)
            .isEnableCrop(false)
            .hideBottomControls(false)
            .isCompress(true)
            .compressFocusAlpha(true)
            .compressQuality(100)
            .synOrAsy(true)
            .isReturnEmpty(false)
            .isAndroidQTransform(true)
            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            .setLanguage(LanguageConfig.CHINESE)
            .isMaxSelectEnabledMask(true)
    }

    /**
     * Enables the upload button only when at least one photo exists; an empty list or a list
     * holding just the placeholder disables it.
     */
    private fun refreshSubmitButton() {
        val button = findViewById<View>(R.id.button_upload_photo)
        ViewStateHelper.setButtonEnabled(button,
            !(photoPaths.isEmpty() || photoPaths.size == 1 && photoPaths[0] == ""))
    }

    /**
     * maxSize minus the list size, plus 1 to offset the placeholder; for example, maxSize 10 with
     * ["", a, b] gives 10 - 3 + 1 = 8.
     */
    private fun getRemainingSlots(): Int = maxSize - photoPaths.size + 1
}
