/*
 * Shows the user's greeting pictures in a two-column grid and lets them add pictures from the
 * camera or gallery, and open or delete the ones already shown. Adding runs from the edit button
 * through a bottom-sheet choice and the picture selector to sendImages. sendImages uploads the
 * files with AvatarUploader, then uploadPictures posts the returned entries, and a "200" reply
 * reloads the grid through loadGreetings. Deleting follows the same reload path. The adapter and
 * localPaths are created in initRecyclerView, which initView calls, so that must run before
 * initData, which registers a listener on the adapter directly.
 */
package com.veltedex.yiqudao.view.main.mine.hi.fragment

import android.content.pm.ActivityInfo
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.kongzue.dialog.v3.TipDialog
import com.luck.picture.lib.PictureSelectionModel
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.decoration.GridSpacingItemDecoration
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.luck.picture.lib.language.LanguageConfig
import com.veltedex.yiqudao.R
import com.veltedex.yiqudao.base.adapter.PictureAdapter
import com.veltedex.yiqudao.base.fragment.BaseFragment
import com.veltedex.yiqudao.entity.BaseEntity
import com.veltedex.yiqudao.entity.GreetEntity
import unnamed.ApiUrls
import unnamed.AvatarUploader
import unnamed.ClickUtils
import io.reactivex.rxjava3.functions.Consumer
import unnamed.DensityUtils
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import unnamed.HttpLifecycle
import unnamed.HttpRequest
import unnamed.ImageEngineProvider
import unnamed.ImagePreview
import com.afollestad.materialdialogs.MaterialDialog
import com.chad.library.adapter.base.listener.OnItemClickListener
import unnamed.PictureStyles
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import unnamed.ToastUtil
import com.afollestad.materialdialogs.list.listItems
import java.util.ArrayList

class PictureFragment : BaseFragment() {

    /**
     * Upper bound on grid items: the edit button refuses new picks at this count, and
     * getRemainingSlots subtracts the current count from it to limit the selector.
     */
    private var maxPictures: Int = 10

    /**
     * lateinit, assigned in initRecyclerView; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var localPaths: MutableList<String>

    private lateinit var adapter: PictureAdapter

    override fun getLayoutId(): Int = R.layout.fragment_picture

    override fun initData() {
        super.initData()
        val editBtn = rootView.findViewById<AppCompatImageButton>(R.id.edit_picture)
        editBtn.setOnClickListener {
            // A full grid shows a toast instead of opening the picker, since the selector would
            // otherwise be given zero remaining slots.
            if (adapter.data.size == maxPictures) {
                ToastUtil.show(this@PictureFragment.requireContext(), "上传个数已达上线")
            } else {
                // The source sheet opens only when ClickUtils.isFastClick returns false, so rapid
                // taps do not stack several sheets.
                if (!ClickUtils.isFastClick()) {
                    showUploadDialog()
                }
            }
        }
        // Called on the adapter at once rather than inside a click, so initRecyclerView must
        // already have created it.
        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                if (!ClickUtils.isFastClick()) {
                    showItemMenu(position)
                }
            }
        })
    }

    override fun initView() {
        super.initView()
        initRecyclerView()
        // Fills the grid from the server as soon as the list is set up.
        loadGreetings()
    }

    private fun initRecyclerView() {
        // localPaths collects a pick's paths and is emptied when their upload succeeds or fails, so
        // a failed upload's paths are not sent again with the next pick.
        localPaths = ArrayList()
        adapter = PictureAdapter()
        val recyclerView = rootView.findViewById<RecyclerView>(R.id.picture_recycler)
        recyclerView.adapter = adapter
        recyclerView.setHasFixedSize(false)
        // The decoration's span count of 2 matches the GridLayoutManager below; the 5dp gap is
        // converted to pixels first.
        recyclerView.addItemDecoration(
            GridSpacingItemDecoration(
                2, DensityUtils.dp2px(5f), false
            )
        )
        recyclerView.layoutManager = GridLayoutManager(recyclerView.context, 2)
    }

    private fun showUploadDialog() {
        MaterialDialog(
            activity as AppCompatActivity,
            BottomSheet(LayoutMode.WRAP_CONTENT)
        ).apply {
            // items: 0 = camera, 1 = gallery
            listItems(R.array.photo_source_menu) { dialog, index, text ->
                when (index) {
                    0 -> selectPicture(true)
                    1 -> selectPicture(false)
                }
            }
            cornerRadius(5f)
            // Binds the sheet to the activity's lifecycle so the material-dialogs lifecycle
            // extension dismisses it when the activity is destroyed.
            this.lifecycleOwner(activity)
        }.show()
    }

    private fun selectPicture(isFromCamera: Boolean) {
        val selector = buildPictureSelector(isFromCamera)
        selector.forResult(object : OnResultCallbackListener<LocalMedia> {
            override fun onResult(mutableResult: MutableList<LocalMedia>?) {
                if (!mutableResult.isNullOrEmpty()) {
                    for (media in mutableResult) {
                        // Picks the first non-null of cropped, compressed and original path; with
                        // cropping off and compression on, a result without a cut path falls
                        // through to its compressed path.
                        val path = media.cutPath ?: media.compressPath ?: media.realPath
                        localPaths.add(path)
                    }
                    // Sends the whole list, which holds only this pick's results, since each
                    // upload empties it when it ends.
                    sendImages(localPaths)
                } else {
                    // A null or empty result is reported as a network error and nothing is
                    // uploaded.
                    ToastUtil.show(this@PictureFragment.requireContext(), getString(R.string.net_error))
                }
            }

            // Cancelling leaves localPaths and the grid untouched.
            override fun onCancel() {
            }
        })
    }

    private fun sendImages(paths: MutableList<String>) {
        // Shown without auto-dismiss, so onSuccess and onFailure close it.
        showTip()
        // paths is the localPaths field itself, so clearing it in either callback empties the
        // shared list before the next pick adds to it.
        AvatarUploader.getInstance()
            .uploadFiles(paths, null, "sayHello/image", object : AvatarUploader.UploadCallback {
                override fun onFailure(msg: String) {
                    dismissTipDialog()
                    paths.clear()
                    ToastUtil.show(this@PictureFragment.requireContext(), getString(R.string.net_error))
                }

                override fun onSuccess(urlList: MutableList<MutableMap<String, String>>?) {
                    dismissTipDialog()
                    paths.clear()
                    uploadPictures(urlList)
                }

            })
    }

    private fun uploadPictures(filePaths: MutableList<MutableMap<String, String>>?) {
        // Registers the uploaded files as talk entries of type 2, the same type loadGreetings
        // requests, so a reload after success shows them.
        val url = ApiUrls.AppUrls.addTalkUrl()
        HttpLifecycle.bind(
            HttpRequest.postEncryptJson(url).add("talkType", 2)
                .add("filePaths", filePaths)
                .asClass(BaseEntity::class.java),
            this
        ).subscribe(object : Consumer<BaseEntity> {
            override fun accept(entity: BaseEntity?) {
                // code is compared as a string; a null entity gives a null code, equals returns
                // false, and the toast shows entity?.msg, which is then null.
                if (entity?.code.equals("200")) {
                    loadGreetings()
                } else {
                    ToastUtil.show(this@PictureFragment.requireContext(), entity?.msg)
                }
            }
        }, UploadErrorHandler)
    }

    /**
     * Upload, delete and list errors are each consumed by a stateless object that does nothing, so
     * a failed request shows no message and leaves the grid as it was.
     */
    private object UploadErrorHandler :Consumer<Throwable>{
        override fun accept(t: Throwable?) {
        }
    }

    private object DeleteErrorHandler :Consumer<Throwable>{
        override fun accept(t: Throwable?) {
        }
    }

    private object GreetErrorHandler :Consumer<Throwable>{
        override fun accept(t: Throwable?) {
        }
    }

    /**
     * Deletes by the talk id from the list reply; only a "200" reply reloads, any other code
     * changes nothing on screen.
     */
    private fun deletePicture(talkId: Int) {
        val url = ApiUrls.AppUrls.deleteTalkUrl()
        HttpLifecycle.bind(
            HttpRequest.postEncryptJson(url).add("talkId", talkId).asClass(BaseEntity::class.java),
            this
        ).subscribe(object : Consumer<BaseEntity> {
            override fun accept(entity: BaseEntity?) {
                if (entity?.code.equals("200")) {
                    loadGreetings()
                }
            }
        }, DeleteErrorHandler)
    }

    /**
     * Requests talk entries of type 2 and replaces the adapter's whole list with the reply, so a
     * reload also drops rows that were deleted.
     */
    private fun loadGreetings() {
        val url = ApiUrls.AppUrls.talkListUrl()
        HttpLifecycle.bind(
            HttpRequest.postEncryptJson(url).add("talkType", 2)
                .asClass(GreetEntity::class.java),
            this@PictureFragment
        ).subscribe(object : Consumer<GreetEntity> {
            override fun accept(entity: GreetEntity?) {
                if (entity?.code.equals("200")) {
                    // Set the base URL before the items so rows bound by convert can build full image
                    // addresses from base URL plus content.
                    adapter.baseUrl = entity?.data?.getVisitPath().orEmpty()
                    adapter.setList(entity?.data?.userTalkList)
                    // Toggles the placeholder from the adapter's count after setList, so a null
                    // userTalkList shows the empty view.
                    if (adapter.data.size == 0) rootView.findViewById<LinearLayoutCompat>(R.id.empty_view).visibility =
                        View.VISIBLE
                    else rootView.findViewById<LinearLayoutCompat>(R.id.empty_view).visibility =
                        View.GONE
                }
            }

        }, GreetErrorHandler)
    }

    private fun showItemMenu(position: Int) {
        MaterialDialog(
            activity as AppCompatActivity,
            BottomSheet(LayoutMode.WRAP_CONTENT)
        ).apply {
            // items: 0 = open picture, 1 = delete picture
            listItems(R.array.photo_item_menu) { dialog, index, text ->
                when (index) {
                    // Builds the preview address by joining the adapter's base URL with the item's
                    // content, as the grid rows do.
                    0 -> ImagePreview.show(activity as AppCompatActivity,
                        listOf(adapter.baseUrl + adapter.getItem(position).content),
                        position
                    )

                    // Deletes the item at the position captured when the menu opened.
                    1 -> deletePicture(adapter.getItem(position).id)
                }
            }
            cornerRadius(5f)
            this.lifecycleOwner(activity as AppCompatActivity)
        }.show()
    }

    /**
     * Opens the camera or the gallery for images only and configures the chosen selector the same
     * way, with multiple selection, compression, no cropping, no GIFs, portrait orientation and
     * Chinese labels.
     */
    private fun buildPictureSelector(isFromCamera: Boolean): PictureSelectionModel {
        val selector = if (isFromCamera) {
            PictureSelector.create(this).openCamera(PictureMimeType.ofImage())
        } else {
            PictureSelector.create(this).openGallery(PictureMimeType.ofImage())
        }
        val pictureStyle = PictureStyles.pictureStyle()
        val cropStyle = PictureStyles.cropStyle()

        // maxSelectNum comes from getRemainingSlots, so with 4 pictures shown one pick can return
        // at most 6 and the grid cannot pass maxPictures.
        return selector.imageEngine(ImageEngineProvider.createEngine())
            .maxSelectNum(getRemainingSlots())
            .selectionMode(PictureConfig.MULTIPLE)
            .setPictureStyle(pictureStyle)
            .setPictureCropStyle(cropStyle)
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
     * Returns maxPictures minus the items shown, e.g. 10 - 7 = 3.
     */
    private fun getRemainingSlots(): Int {
        return maxPictures.minus(adapter.data.size)
    }

    /**
     * The default false shows the tip without auto-dismiss, so it stays up until dismissTipDialog
     * is called.
     */
    private fun showTip(autoDismiss: Boolean = false) {
        if (autoDismiss)
            TipDialog.build(activity as AppCompatActivity).show()
        else
            TipDialog.build(activity as AppCompatActivity).showNoAutoDismiss()
    }

    private fun dismissTipDialog() {
        // Uses TipDialog's static dismiss, which closes the tip shown by showTip without holding a
        // reference to it.
        TipDialog.dismiss()
    }

}
