/*
 * Lets the user pick videos into a three-column grid and upload them as one batch. selectedPaths
 * is shared with UploadVideoAdapter and keeps an empty string at index 0 as the add tile, so real
 * videos start at index 1. Upload runs one file at a time: uploadFile hands a path to
 * VideoUploader, whose callback calls uploadNext, which either uploads the next path or, after the
 * last one, passes the collected results to AvatarUploader, after which submitVideoPaths posts
 * them to the server. A wait dialog stays up across this chain, and each place where the chain
 * ends, on success or failure, hides it.
 */
package com.veltedex.yiqudao.view.main.mine.video

import android.content.pm.ActivityInfo
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.chad.library.adapter.base.BaseQuickAdapter
import com.luck.picture.lib.PictureSelectionModel
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.decoration.GridSpacingItemDecoration
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.luck.picture.lib.language.LanguageConfig
import com.veltedex.yiqudao.R
import com.veltedex.yiqudao.base.activity.BaseActivity
import com.veltedex.yiqudao.base.adapter.UploadVideoAdapter
import com.veltedex.yiqudao.entity.BasicEntity
import unnamed.ApiUrls
import unnamed.AvatarUploader
import unnamed.ClickUtils
import unnamed.ColorResolver
import unnamed.DensityUtils
import unnamed.FeatureSwitchHelper
import unnamed.ImageEngineProvider
import com.afollestad.materialdialogs.MaterialDialog
import unnamed.PictureStyles
import unnamed.Router
import unnamed.HttpRequest
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import unnamed.VideoUploader
import unnamed.HttpLifecycle
import unnamed.ToastUtil
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.afollestad.materialdialogs.list.listItems
import com.chad.library.adapter.base.listener.OnItemClickListener

@Route(path = "/home/main/my_video/upload")
class UploadVideoActivity : BaseActivity() {


    /**
     * 最大上传数量
     */
    @Autowired(name = "maxVideoCount")
    @JvmField
    var maxVideoCount: Int = 20

    private lateinit var adapter: UploadVideoAdapter //适配器
    private val uploadedPaths: MutableList<String> = mutableListOf() // 上传成功的视频地址
    private var pendingPaths = mutableListOf<String>() // 等待上传的视频地址
    /**
     * Starts with one empty string, the add tile. The adapter is built on this list, so adding or
     * removing here and then calling notifyDataSetChanged is enough to update the grid.
     */
    private var selectedPaths = mutableListOf<String>("") // 已选择的视频地址
    /**
     * Position in pendingPaths of the file being uploaded; reaching pendingPaths.size ends the
     * per-file stage.
     */
    private var currentIndex = 0 // 当前上传的视频索引

    /**
     * 最大可选数量
     */
    private val maxSelectNum: Int
        get() = maxVideoCount - (selectedPaths.size - 1)

    /**
     * Receives per-file results from VideoUploader. onStart and onProgress are empty, so the only
     * feedback while files upload is the wait dialog.
     */
    private val uploadCallback = object : VideoUploader.Callback {
        override fun onStart() {}

        // Success advances to the next file; a failed video stops the batch with a message, so no
        // partial list reaches uploadFiles and the selection stays for another try.
        override fun onSuccess(path: String) {
            uploadedPaths.add(path)
            uploadNext()
        }

        override fun onFail() {
            hideWait()
            ToastUtil.show(this@UploadVideoActivity, "视频压缩失败，请更换视频源！")
        }

        override fun onProgress(progress: Float) {}
    }

    override fun getLayoutId() = R.layout.activity_upload_video

    override fun initView() {
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayShowTitleEnabled(false)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish()
        }
        findViewById<AppCompatButton>(R.id.button_upload_video).setOnClickListener {
            startUpload()
        }
    }

    override fun initData() {
        setupRecyclerView()
    }

    /**
     * 配置图片选择器
     */
    private fun buildPictureSelector(): PictureSelectionModel {
        // maxSelectNum leaves out the placeholder: with maxVideoCount 20 and three videos already
        // chosen, size is 4 and the picker allows 17 more. Picked videos must last 3 to 15
        // seconds, and camera recording stops at 15.
        return PictureSelector.create(this)
            .openGallery(PictureMimeType.ofVideo())
            .imageEngine(ImageEngineProvider.createEngine())
            .selectionMode(PictureConfig.MULTIPLE)
            .maxSelectNum(maxSelectNum)
            .setPictureStyle(PictureStyles.pictureStyle())
            .setPictureCropStyle(PictureStyles.cropStyle())
            .isCamera(true)
            .isZoomAnim(true)
            .isOpenClickSound(true)
            // 裁剪
            .cutOutQuality(50)
            .isGif(false)
            .isPreviewImage(true)
            .isEnableCrop(true)
            .freeStyleCropEnabled(true)
            .circleDimmedLayer(false)
            .setCircleDimmedBorderColor(ColorResolver.getColor(R.color.device_accent))
            .setCircleStrokeWidth(DensityUtils.dp2px(2f))
            .showCropFrame(true)
            .showCropGrid(true)
            .rotateEnabled(true)
            .scaleEnabled(true)
            .isDragFrame(true)
            .hideBottomControls(false)
            .isCompress(true)
            .compressFocusAlpha(true)
            .compressQuality(80)
            .recordVideoSecond(15)
            .videoMaxSecond(15)
            .videoMinSecond(3)
            .recordVideoSecond(15)
            .synOrAsy(true)
            .isReturnEmpty(false)
            .isAndroidQTransform(true)
            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            .isOriginalImageControl(false)
            .setLanguage(LanguageConfig.CHINESE)
            .isMaxSelectEnabledMask(true)
    }

    /**
     * 设置 RecyclerView
     */
    private fun setupRecyclerView() {
        adapter = UploadVideoAdapter(selectedPaths)

        //项目点击监听
        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(baseQuickAdapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Taps for which ClickUtils.isFastClick returns true are dropped, so a quick
                // double tap does not open two pickers or two menus.
                if (ClickUtils.isFastClick()) return
                // Only the empty tile at position 0 opens the picker; any other tile gets the
                // preview/delete menu.
                if (position == 0 && adapter.data[0].isEmpty()) {
                    openPicker()
                } else {
                    showItemMenu(position)
                }
            }
        })

        val recyclerView = findViewById<RecyclerView>(R.id.list_upload_video)
        recyclerView.adapter = adapter

        recyclerView.setHasFixedSize(false)

        // Three columns with 14dp spacing, matching the span count of the GridLayoutManager set
        // below.
        recyclerView.addItemDecoration(GridSpacingItemDecoration(3, DensityUtils.dp2px(14f), false))

        recyclerView.layoutManager = GridLayoutManager(this, 3)

    }

    /**
     * 上传视频
     */
    private fun startUpload() {
        // size - 1 leaves out the placeholder, so a list holding only the empty string counts as
        // nothing selected.
        if (selectedPaths.size - 1 < 1) {
            ToastUtil.show(this, "请先选择上传的视频！")
            return
        }

        showWaitDialog()
        uploadedPaths.clear()
        // pendingPaths becomes the same list object as selectedPaths, so its index 0 is the empty
        // placeholder, which uploadFile skips.
        pendingPaths = selectedPaths
        currentIndex = 0

        uploadFile(pendingPaths[currentIndex])
    }

    /**
     * 上传下一个视频
     */
    private fun uploadNext() {
        // With ["", a, b]: "" is skipped, a and b upload at indexes 1 and 2, then index 3 equals
        // size and uploadFiles runs with the two results.
        currentIndex++
        if (currentIndex < pendingPaths.size) {
            uploadFile(pendingPaths[currentIndex])
        } else {
            uploadFiles()
        }
    }

    /**
     * 打开文件选择器
     */
    private fun openPicker() {
        buildPictureSelector().forResult(object : OnResultCallbackListener<LocalMedia> {
            override fun onResult(result: List<LocalMedia>?) {
                // A null or empty result only shows a message and leaves the list unchanged.
                if (result.isNullOrEmpty()) {
                    ToastUtil.show(this@UploadVideoActivity, getString(R.string.err_no_videos_selected))
                    return
                }
                for (media in result) {
                    // The first non-null of the cropped, compressed, real and original paths is
                    // kept, so an edited copy wins over the source file.
                    val path = media.cutPath ?: media.compressPath ?: media.realPath
                    ?: media.path
                    selectedPaths.add(path)
                }
                adapter.notifyDataSetChanged()
            }

            override fun onCancel() {}
        })
    }

    /**
     * 显示列表项菜单
     */
    private fun showItemMenu(pos: Int) {
        val msgDialog: MaterialDialog = MaterialDialog(this, BottomSheet(LayoutMode.WRAP_CONTENT))

        // Index 0 opens the video page with this tile's path, index 1 removes the tile from
        // selectedPaths, and any other index does nothing.
        msgDialog.listItems(R.array.image_select_menu) { _, index, _ ->
            when (index) {
                0 -> Router.getInstance().build("/home/common/video")
                    .withString("video_path", selectedPaths[pos]).navigation()

                1 -> {
                    selectedPaths.removeAt(pos)
                    adapter.notifyDataSetChanged()
                }
            }
        }

        msgDialog.cornerRadius(5f)
        // Binding the dialog to the activity's lifecycle lets it be dismissed together with the
        // activity.
        msgDialog.lifecycleOwner(this)
        msgDialog.show()
    }

    /**
     * 上传视频
     */
    private fun uploadFile(path: String) {
        // An empty path is the placeholder. It moves on as if it had succeeded but adds nothing to
        // uploadedPaths.
        if (path.isEmpty()) {
            uploadNext()
            return
        }
        // The result comes back through uploadCallback, which adds the returned path and calls
        // uploadNext, or stops the batch on failure.
        VideoUploader.getInstance().upload(baseContext, path, uploadCallback)
    }

    /**
     * 上传文件
     */
    private fun uploadFiles() {

        // Sends every path collected from VideoUploader in one call under public/video. The server
        // submission step runs only if this call succeeds.
        AvatarUploader.getInstance()
            .uploadFiles(uploadedPaths, null, "public/video", object : AvatarUploader.UploadCallback {
                override fun onSuccess(videoPaths: MutableList<Map<String, String>>) {
                    submitVideoPaths(videoPaths)
                }

                override fun onFailure(msg: String) {
                    hideWait()
                    ToastUtil.show(this@UploadVideoActivity, getString(R.string.request_error))
                }
            })
    }

    /**
     * 提交视频地址列表
     */
    private fun submitVideoPaths(videoPath: MutableList<Map<String, String>>) {
        // The feature switch named switch chooses between two endpoints; both get the same request
        // body.
        val url = if (FeatureSwitchHelper.getInstance().getBoolean("switch")) {
            ApiUrls.AppUrls.switchVideoUrl()
        } else {
            ApiUrls.AppUrls.videoUrl()
        }
        // The body carries type 2 and the list of maps from AvatarUploader. The request goes
        // through HttpLifecycle.bind with this activity before it is subscribed.
        HttpRequest.postEncryptJson(url)
            .add("type", 2)
            .add("filePaths", videoPath)
            .asClass(BasicEntity::class.java)
            .let { HttpLifecycle.bind(it, this) }
            .subscribe(
                { res: BasicEntity ->
                    hideWait()
                    // Only a code of exactly "200" counts as success. The activity then returns
                    // RESULT_OK to its caller and closes; otherwise the server's msg is shown and
                    // the selection stays.
                    if (res.code == "200") {
                        setResult(RESULT_OK)
                        finish()
                    } else {
                        ToastUtil.show(this, res.msg)
                    }
                },
                {
                    // Any error from the request hides the wait dialog and shows the generic
                    // request error.
                    hideWait()
                    ToastUtil.show(this, getString(R.string.request_error))
                }
            )
    }

}
