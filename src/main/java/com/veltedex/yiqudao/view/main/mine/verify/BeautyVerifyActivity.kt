/*
 * Runs a verification screen that loads the user's verification record, current chat price and
 * allowed price options, then sets the status text, video thumbnail and button actions from the
 * record's goddessFlag. A new video comes from the camera recorder into videoPath, then goes
 * through compressAndUploadVideo, uploadVideoFile and submitVideoPath. A wait dialog opens when
 * compression starts and closes on any failure or on the final response. A price change goes from
 * showChargeOptions through the picker to saveChargePrice. Views are looked up through
 * findCachedView, which keeps found views in viewCache.
 */
package com.veltedex.yiqudao.view.main.mine.verify

import android.content.pm.ActivityInfo
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.Toolbar
import com.alibaba.android.arouter.facade.annotation.Route
import com.contrarywind.view.WheelView
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.makeramen.roundedimageview.RoundedImageView
import com.veltedex.yiqudao.R
import com.veltedex.yiqudao.base.activity.BaseActivity
import com.veltedex.yiqudao.base.widget.FontWeightTextView
import com.veltedex.yiqudao.base.widget.RotateTextView
import com.veltedex.yiqudao.entity.ApplyAuthInfo
import com.veltedex.yiqudao.entity.BaseEntity
import com.veltedex.yiqudao.entity.CallChreSageEntity
import com.veltedex.yiqudao.entity.OtherUserEntity
import unnamed.ApiUrls
import unnamed.AvatarUploader
import com.andrognito.flashbar.Flashbar as BottomBar
import unnamed.ClickUtils
import unnamed.ColorResolver
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import unnamed.FeatureSwitchHelper
import unnamed.HttpRequest
import unnamed.ImageEngineProvider
import com.bumptech.glide.Glide
import com.afollestad.materialdialogs.list.listItems
import com.afollestad.materialdialogs.MaterialDialog
import io.reactivex.rxjava3.core.Observable
import com.bigkoo.pickerview.listener.OnOptionsSelectListener as OnItemSelectedListener
import com.bigkoo.pickerview.view.OptionsPickerView as OptionsPicker
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import unnamed.Router
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import unnamed.VideoCompressor
import unnamed.ViewStateHelper
import unnamed.HttpLifecycle
import unnamed.ToastUtil

@Route(path = "/home/main/my_verify")
class BeautyVerifyActivity : BaseActivity() {
    /**
     * Allowed chat prices as strings, filled from the charge-options response in loadVerifyData.
     * The price row does nothing while this is empty, and the picker's selected index maps
     * straight into it.
     */
    private val chargeList: MutableList<String> = mutableListOf()

    /** 缓存已经操作过得videoPath信息 */
    private var videoPath = ""

    /**
     * Kept in a field because the picker's cancel and confirm buttons, wired inside the builder
     * before build returns, reach the picker through it when clicked. It is replaced each time the
     * price picker opens.
     */
    var optionsPicker: OptionsPicker<String>? = null

    /**
     * Maps view ids to looked-up views; filled by findCachedView.
     */
    var viewCache = hashMapOf<Int, View?>()

    override fun getLayoutId() = R.layout.activity_verify

    /**
     * The toolbar supplies the action bar with its title hidden, and its navigation icon closes
     * the screen.
     */
    override fun initView() {
        setSupportActionBar(findCachedView(R.id.toolbar) as Toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        (findCachedView(R.id.toolbar) as Toolbar).setNavigationOnClickListener { finish() }
    }

    override fun initData() {
        loadVerifyData()
    }

    /**
     * Three posts go out together for the verification record, the user profile and the price
     * options. The profile URL depends on the boolean feature switch named "switch".
     */
    private fun loadVerifyData() {
        val verifyObservable =
            HttpRequest.postEncryptJson(ApiUrls.getApplyAuthUrl()).asClass(ApplyAuthInfo::class.java)
        val verifyUserObservable =
            HttpRequest.postEncryptJson(
                    if (FeatureSwitchHelper.getInstance().getBoolean("switch"))
                        ApiUrls.getOtherUserUrl()
                    else
                        ApiUrls.getLegacyOtherUserUrl()).asClass(OtherUserEntity::class.java)
        val callChreSageObservable =
            HttpRequest.postEncryptJson(ApiUrls.getCallChreSageUrl()).setEncrypt(false).asClass(
                CallChreSageEntity::class.java)
        // The three requests are merged, so their results arrive in any order and each is handled
        // by its type; a failed one is reported after the others have arrived. The price list
        // fills only when the charge-options response arrives, so it can be empty until then.
        HttpLifecycle.bind(Observable.mergeDelayError(verifyObservable, verifyUserObservable, callChreSageObservable), this)
            .subscribe({ t ->
                when (t) {
                    is OtherUserEntity -> {
                        // chre is the current price as a string. An empty value leaves the
                        // layout's default price text, and a non-empty one is shown through the
                        // chat_price format as a whole number, e.g. "30" fills the format with 30.
                        if (t.code == "200") {
                            val charge = t.data.userInfo.chre
                            if (charge.isNotEmpty()) {
                                (findCachedView(R.id.chat_price_verify) as AppCompatTextView).text =
                                    getString(R.string.chat_price, charge.toInt())
                            }
                        }
                    }
                    is ApplyAuthInfo -> {
                        if (t.code == "200") {
                            bindAuthInfo(t.data)
                        }
                    }
                    is CallChreSageEntity -> {
                        if (t.code == "200") {
                            // Each option's chre is appended as text, so the order of the response
                            // is the order of the picker wheel.
                            t.data.callChreSage.forEach {
                                chargeList.add(it.chre.toString())
                            }
                        }
                    }

                }

            }, { ToastUtil.show(this, getString(R.string.request_error)) }, {})
    }

    /**
     * Fills the screen from the verification record. The rules image always loads, then
     * goddessFlag decides the thumbnail, status text, submit button, play icon and what a tap on
     * the video area does. The status block is hidden only when goddessFlag is -1. The click
     * listeners capture authInfo and act on this record.
     */
    private fun bindAuthInfo(authInfo: ApplyAuthInfo.DataBean) {
        Glide.with(this).load(authInfo.ruleImage).placeholder(R.drawable.img_default_loading)
            .error(R.drawable.img_default_loading)
            .into(findCachedView(R.id.authentication_rules_img) as AppCompatImageView)
        // The thumbnail is only set for flags 0 to 2; for other values the view keeps what the
        // layout gives it.
        if (authInfo.goddessFlag in 0..2) {
            var placeholder: Any = R.drawable.img_video_default

            if (authInfo.videoFile.isNotEmpty()) {
                // The server thumbnail is the video URL with visitParam appended as a query, e.g.
                // visitPath "a/", videoFile "v.mp4" and visitParam "t=1" give "a/v.mp4?t=1". With
                // no videoFile the default video drawable is loaded instead.
                placeholder = authInfo.visitPath + authInfo.videoFile + "?" + authInfo.visitParam
            }
            Glide.with(this).load(placeholder).placeholder(R.drawable.shape_mine_background)
                .error(R.drawable.shape_mine_background)
                .into(findCachedView(R.id.upload_video) as RoundedImageView)
        }
        (findCachedView(R.id.certification_status_text) as RotateTextView).text =
            when (authInfo.goddessFlag) {
                // goddessFlag picks the status: 0 in review with submit disabled, 1 passed, 2
                // failed review, and any other value not yet submitted.
                0 -> {
                    // While in review the submit button is disabled and gets no click listener
                    // here.
                    ViewStateHelper.setButtonEnabled(findCachedView(R.id.verify_submit) as AppCompatButton, false)
                    getString(R.string.in_review)
                }
                // Passed: the submit button is hidden and the price row becomes tappable to change
                // the chat price.
                1 -> {
                    (findCachedView(R.id.verify_warn) as FontWeightTextView).text =
                        getString(R.string.in_body_change__dialog_title)
                    (findCachedView(R.id.verify_submit) as AppCompatButton).visibility =
                        View.GONE
                    (findCachedView(R.id.container_chat_price_verify) as LinearLayoutCompat).setOnClickListener {
                        // isFastClick drops repeated taps, and the picker opens only once price
                        // options have arrived.
                        if (!ClickUtils.isFastClick()) {
                            if (chargeList.isEmpty()) return@setOnClickListener
                            showChargeOptions()
                        }
                    }

                    getString(R.string.certification_through)
                }
                // After a failed review, submit stays enabled, so a new recording can replace the
                // refused one.
                2 -> {
                    ViewStateHelper.setButtonEnabled(findCachedView(R.id.verify_submit) as AppCompatButton, true)
                    (findCachedView(R.id.verify_submit) as AppCompatButton).setOnClickListener {
                        compressAndUploadVideo()
                    }
                    getString(R.string.review_fail)
                }
                else -> {
                    // Not yet submitted: submit compresses and uploads whatever recording is in
                    // videoPath, and compressAndUploadVideo stops with a toast when there is none.
                    ViewStateHelper.setButtonEnabled(findCachedView(R.id.verify_submit) as AppCompatButton, true)
                    (findCachedView(R.id.verify_submit) as AppCompatButton).setOnClickListener {
                        compressAndUploadVideo()
                    }
                    getString(R.string.submit_certification)
                }
            }
        (findCachedView(R.id.play_video) as AppCompatImageView).setImageResource(when (authInfo.goddessFlag) {
            // A play icon where a reviewed or approved video exists, and an add icon where a new
            // recording is expected.
            0, 1 -> R.drawable.ic_play
            else -> R.drawable.ic_add
        })

        (findCachedView(R.id.certification_status_layout) as FrameLayout).visibility =
            if (authInfo.goddessFlag == -1) View.GONE else View.VISIBLE
        (findCachedView(R.id.verify_upload_layout) as FrameLayout).setOnClickListener { _ ->
            when (authInfo.goddessFlag) {
                2 -> {
                    // After a failed review, the preview uses a new local recording if one was
                    // made, else the server video without visitParam. The dialog then offers to
                    // play it or record again.
                    var previewPath = authInfo.visitPath + authInfo.videoFile
                    if (videoPath.isNotEmpty()) {
                        previewPath = videoPath
                    }
                    showVideoActionDialog(previewPath)
                }
                1 -> {
                    // Approved: the stored video plays in the common video screen, and with no
                    // videoFile the tap does nothing.
                    if (authInfo.videoFile.isNotEmpty())
                        Router.getInstance().build("/home/common/video")
                            .withString("video_path", authInfo.visitPath + authInfo.videoFile).navigation()
                }
                else -> {
                    // Flag 0, -1 and any other value open the camera directly.
                    openCameraRecorder()
                }
            }
        }
    }

    /**
     * 开始拍照录制
     */
    private fun openCameraRecorder() {
        // Records a portrait video of 3 to 15 seconds. The result replaces the thumbnail and sets
        // videoPath, which the submit and preview actions read later.
        PictureSelector.create(this)
            .openCamera(PictureMimeType.ofVideo())
            .imageEngine(ImageEngineProvider.createEngine())
            .recordVideoSecond(15)
            .recordVideoMinSecond(3)
            .synOrAsy(true)//同步true或异步false 压缩
            .isReturnEmpty(false)
            .videoQuality(1)
            .isCompress(true)
            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: MutableList<LocalMedia>?) {
                    // Only the first item is used, and realPath is preferred over path. When both
                    // are null only a toast is shown and videoPath keeps its prior value.
                    val localMedia = result?.get(0)
                    // 视频
                    when {
                        localMedia?.realPath != null -> {
                            Glide.with(this@BeautyVerifyActivity).load(localMedia.realPath)
                                .placeholder(R.drawable.shape_mine_background)
                                .error(R.drawable.shape_mine_background)
                                .into(findCachedView(R.id.upload_video) as RoundedImageView)
                            (findCachedView(R.id.play_video) as AppCompatImageView).setImageResource(R.drawable.ic_play)
                            videoPath = localMedia.realPath
                        }
                        localMedia?.path != null -> {
                            Glide.with(this@BeautyVerifyActivity).load(localMedia.path)
                                .placeholder(R.drawable.shape_mine_background)
                                .error(R.drawable.shape_mine_background)
                                .into(findCachedView(R.id.upload_video) as RoundedImageView)
                            (findCachedView(R.id.play_video) as AppCompatImageView).setImageResource(R.drawable.ic_play)
                            videoPath = localMedia.path
                        }
                        else -> {
                            ToastUtil.show(this@BeautyVerifyActivity, getString(R.string.record_video_path_null))
                        }
                    }
                }

                // Cancelling keeps the previous recording and thumbnail.
                override fun onCancel() {

                }
            })
    }

    /**
     * Builds a single-level wheel over chargeList and preselects the current price. It removes a
     * fixed suffix from the shown price label and searches chargeList for the rest, so a label of
     * "30" plus that suffix selects entry "30". Choosing an entry shows it through the chat_price
     * format and sends it to saveChargePrice at once.
     */
    private fun showChargeOptions() {
        val pickerView = OptionsPickerBuilder(this, object :
            OnItemSelectedListener {
            // Only options1 is used since the picker gets one list, and it indexes chargeList
            // directly.
            override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) { // 返回的分别是三个级别的选中位置
                (findCachedView(R.id.chat_price_verify) as AppCompatTextView).text =
                    getString(R.string.chat_price, chargeList[options1].toInt())
                saveChargePrice(chargeList[options1])
            }
        })
            .setLayoutRes(R.layout.view_pick_common_base) { v ->
                val cancel = v.findViewById<AppCompatTextView>(R.id.pickerview_cancel)
                // Confirm first calls returnData, which hands the current wheel position to the
                // listener above, and only then closes the picker.
                val submit = v.findViewById<AppCompatTextView>(R.id.pickerview_submit)
                cancel.setOnClickListener {
                    optionsPicker?.dismiss()
                }
                submit.setOnClickListener {
                    optionsPicker?.returnData()
                    optionsPicker?.dismiss()
                }
            }
            .setSubmitColor(ColorResolver.getColor(R.color.colorPrimary))
            .setCancelColor(ColorResolver.getColor(R.color.text_color_black_333333))
            .setContentTextSize(15)
            .setSelectOptions(chargeList.indexOf((findCachedView(R.id.chat_price_verify) as AppCompatTextView)
                .text.toString().replace("桔子/分钟", "")))
            .setDividerType(WheelView.DividerType.FILL)
            .setDividerColor(ColorResolver.getColor(R.color.colorPrimary))
            .setLineSpacingMultiplier(2.0f)
            .setItemVisibleCount(5)
            .build<String>()
        // Assigned before show so that the button handlers set up in setLayoutRes find this picker
        // rather than an earlier one or null.
        optionsPicker = pickerView
        pickerView?.setPicker(chargeList)
        optionsPicker?.show(true)

    }

    /**
     * 显示视频操作Dialog
     */
    private fun showVideoActionDialog(
        previewPath: String
    ) {
        // A bottom sheet with the actions from video_dialog_action_items. Index 0 plays
        // previewPath and index 1 records again, and the dialog is tied to this activity's
        // lifecycle.
        val dialog = MaterialDialog(this, BottomSheet(LayoutMode.WRAP_CONTENT))
        dialog.listItems(
            R.array.video_dialog_action_items,
            null,
            null
        ) { _, which, _ ->
            when (which) {
                0 -> {
                    Router.getInstance().build("/home/common/video").withString(
                        "video_path", previewPath
                    ).navigation()
                }
                1 -> {
                    openCameraRecorder()
                }
            }
        }
        dialog.cornerRadius(5.0f)
        dialog.lifecycleOwner(this)
        dialog.show()
    }

    /**
     * 展示失败提示Snackbar
     */
    private fun showRetrySnackbar(
        content: String,
        videoPath: String
    ) {
        // Shown after an upload failure with the error code as message, at the bottom for 3
        // seconds. The videoPath parameter hides the field and holds the already compressed file,
        // so the action retries uploadVideoFile without compressing again.
        val builder = BottomBar.Builder(this)
        builder.gravity(BottomBar.Gravity.BOTTOM)
        builder.message(content)
        builder.duration(3 * 1000L)
        builder.primaryActionText(R.string.btn_next)
        builder.primaryActionTapListener(object : BottomBar.OnActionTapListener {
            override fun onActionTapped(bar: BottomBar) {
                //重试
                uploadVideoFile(videoPath)
                bar.dismiss()
            }
        })
        builder.build().show()
    }


    /**
     * 视频压缩
     */
    private fun compressAndUploadVideo() {
        // Without a recording nothing is compressed, and a toast asks for one.
        if (videoPath.isEmpty()) {
            ToastUtil.show(this, "请先录制视频")
            return
        }
        // onStart opens the wait dialog and a failure closes it with a toast. Success hands the
        // compressed path to uploadVideoFile with the dialog still open, and progress is ignored.
        VideoCompressor.getInstance()
            .compress(baseContext, videoPath, object :
                VideoCompressor.CompressCallback {
                override fun onFail() {
                    hideWait()
                    ToastUtil.show(this@BeautyVerifyActivity, "视频压缩失败，请更换视频源！")
                }

                override fun onStart() {
                    showWaitDialog()
                }

                override fun onSuccess(path: String) {
                    uploadVideoFile(path)
                }

                override fun onProgress(progress: Float) {
                }
            })
    }


    /**
     * 上传视频
     */
    fun uploadVideoFile(path: String) {
        // Uploads the file under "auth/video", and the returned info string is what
        // submitVideoPath sends as videoFile. On failure the wait dialog closes and a snackbar
        // offers a retry with the same path.
        AvatarUploader.getInstance().upload(path, "auth/video", object : AvatarUploader.UploadCallback {
            override fun onProgress(progress: Int) {

            }

            override fun onSuccess(info: String) {
                submitVideoPath(info)

            }

            override fun onFailure(errCode: String) {
                hideWait()
                showRetrySnackbar(errCode, path)
            }
        })
    }

    /**
     * 二次认证
     * @param videoFilePath 视频路径信息
     */
    fun submitVideoPath(videoFilePath: String) {
        // Last step of the submit chain, so the wait dialog from compression is closed whatever
        // the outcome. Only code "200" counts as success, and it closes the screen; any other code
        // shows the server message.
        HttpRequest.postEncryptJson(ApiUrls.getUploadVideoUrl())
            .add("videoFile", videoFilePath)
            .asClass(BaseEntity::class.java)
            .let { HttpLifecycle.bind(it, this) }
            .subscribe(
                { t ->
                    hideWait()
                    if (t.code != "200") {
                        ToastUtil.show(this, t.msg)
                    } else {
                        ToastUtil.show(this, getString(R.string.upload_successfully))
                        finish()
                    }
                },
                {
                    hideWait()
                    ToastUtil.show(this, getString(R.string.request_error))
                })
    }

    /**
     * 保存修改后的聊天费用
     */
    private fun saveChargePrice(charge: String) {
        // Sends the chosen price under the "chre" key. The picker has already updated the label,
        // and the response only produces a toast.
        HttpRequest.postEncryptJson(ApiUrls.getSaveChargeUrl())
            .add("chre", charge)
            .asClass(BaseEntity::class.java).let { HttpLifecycle.bind(it, this) }
            .subscribe({ t ->
                if (t.code != "200") {
                    ToastUtil.show(this, t.msg)
                } else {
                    ToastUtil.show(this, "修改成功")
                }
            }) {
                ToastUtil.show(this, getString(R.string.request_error))
            }

    }

    /**
     * Returns the view for id, looking it up once and caching it. A null result is stored but
     * counts as a miss, so a missing view is looked up again on the next call.
     */
    fun findCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            viewCache[id] = view
        }
        return view
    }
}
