/*
 * Shows a live local camera preview through the shared RtcEngine and lets the user tune four
 * beauty settings: smoothness, lightening, redness and a three-level contrast. The four working
 * values live in fields, and every change sends a complete BeautyOptions built from all of them,
 * so the engine always reflects the whole set. selectedMode decides which value the single SeekBar
 * edits, or, for contrast, swaps the SeekBar for a low/normal/high picker. initData loads the
 * values from UserManager, starts the preview and wires the listeners. Save writes the values back
 * to UserManager, and restore reloads them from it without writing.
 */
package com.veltedex.yiqudao.call.view

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.alibaba.android.arouter.facade.annotation.Route
import com.kongzue.dialog.v3.CustomDialog
import com.veltedex.yiqudao.R
import com.veltedex.yiqudao.base.activity.BaseActivity

import io.agora.rtc.RtcEngine
import io.agora.rtc.video.BeautyOptions
import io.agora.rtc.video.VideoCanvas

import unnamed.CallService
import unnamed.RtcEngineManager
import unnamed.UserManager
import unnamed.ToastUtil

@Route(path = "/chat/beauty/settings")
class BeautySettingsActivity: BaseActivity() {
    /**
     * Assigned only in initData, so every apply method and onDestroy depend on initData having run
     * first, or Kotlin throws UninitializedPropertyAccessException.
     */
    private lateinit var rtcEngine: RtcEngine
    /**
     * These starting numbers are replaced in initData by the values stored in UserManager. Later
     * the SeekBar sets them to progress / 100, so a progress of 70 gives 0.7.
     */
    var lighteningValue = 0.7f
    var smoothnessValue = 0.5f
    var rednessValue = 0.1f
    // 0 = low, 1 = normal, 2 = high
    private var contrastValue = 1
    /**
     * 1 is smoothness, 2 is lightening, 3 is redness and 4 is contrast. The value chooses which
     * row updateModeUi highlights and which field onProgressChanged writes.
     */
    var selectedMode = 1
    override fun getLayoutId(): Int {
        return R.layout.activity_beauty_settings
    }

    /**
     * Only the low, normal and high click listeners call this, with 0, 1 or 2. It stores the
     * level, resends it with the three float values and moves the highlight.
     */
    private fun applyContrast(contrast: Int) {
        contrastValue = contrast
        rtcEngine.setBeautyEffectOptions(true, BeautyOptions(contrast, lighteningValue, smoothnessValue, rednessValue))
        updateContrastUi(contrast)
    }

    /**
     * Reached from the SeekBar listener while selectedMode is 2.
     */
    fun applyLightening(lightening: Float) {
        lighteningValue = lightening
        // Lightening, smoothness and redness changes send the current contrastValue along, so the
        // engine keeps the contrast level shown and saved.
        rtcEngine.setBeautyEffectOptions(true, BeautyOptions(contrastValue, lightening, smoothnessValue, rednessValue))
    }

    /**
     * Reached from the SeekBar listener while selectedMode is 1, including when updateModeUi sets
     * the progress programmatically.
     */
    fun applySmoothness(smoothness: Float) {
        smoothnessValue = smoothness
        rtcEngine.setBeautyEffectOptions(true, BeautyOptions(contrastValue, lighteningValue, smoothnessValue, rednessValue))
    }

    /**
     * Reached from the SeekBar listener while selectedMode is 3.
     */
    fun applyRedness(redness: Float) {
        rednessValue = redness
        rtcEngine.setBeautyEffectOptions(true, BeautyOptions(contrastValue, lighteningValue, smoothnessValue, rednessValue))
    }

    /**
     * First clears all three markers and titles, then marks only the matching level. A value
     * outside 0..2 therefore leaves every level unselected.
     */
    private fun updateContrastUi(contrast: Int) {
        val colorNoSelected = Color.parseColor("#ff979797")
        val colorSelected = Color.parseColor("#ffee509e")
        findViewById<ImageView>(R.id.beauty_settings_contrast_low_image).visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.beauty_settings_contrast_normal_image).visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.beauty_settings_contrast_high_image).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.beauty_settings_contrast_low_title).setTextColor(colorNoSelected)
        findViewById<TextView>(R.id.beauty_settings_contrast_normal_title).setTextColor(colorNoSelected)
        findViewById<TextView>(R.id.beauty_settings_contrast_high_title).setTextColor(colorNoSelected)
        when(contrast) {
            0 -> {
                findViewById<ImageView>(R.id.beauty_settings_contrast_low_image).visibility = View.VISIBLE
                findViewById<TextView>(R.id.beauty_settings_contrast_low_title).setTextColor(colorSelected)
            }
            1 -> {
                findViewById<ImageView>(R.id.beauty_settings_contrast_normal_image).visibility = View.VISIBLE
                findViewById<TextView>(R.id.beauty_settings_contrast_normal_title).setTextColor(colorSelected)
            }
            2 -> {
                findViewById<ImageView>(R.id.beauty_settings_contrast_high_image).visibility = View.VISIBLE
                findViewById<TextView>(R.id.beauty_settings_contrast_high_title).setTextColor(colorSelected)
            }
        }
    }

    /**
     * Resets all four mode icons and titles to their unselected state, then highlights the mode in
     * selectedMode. Modes 1 to 3 also load the stored value into the SeekBar. Because setting
     * progress calls onProgressChanged whenever the value changes, that value is written back
     * through the apply method (smoothness 0.5 gives progress 50, then 50 / 100 = 0.5). A
     * selectedMode outside 1..4 leaves nothing highlighted.
     */
    private fun updateModeUi() {
        val colorNoSelected = Color.parseColor("#ff979797")
        val colorSelected = Color.parseColor("#ffee509e")
        findViewById<ImageView>(R.id.beauty_settings_microdermabrasion_image).setImageResource(R.mipmap.beauty_microdermabrasion_no)
        findViewById<ImageView>(R.id.beauty_settings_whitening_image).setImageResource(R.mipmap.beauty_whitening_no)
        findViewById<ImageView>(R.id.beauty_settings_rosy_image).setImageResource(R.mipmap.beauty_rosy_no)
        findViewById<ImageView>(R.id.beauty_settings_contrast_image).setImageResource(R.mipmap.beauty_contrast_no)

        findViewById<TextView>(R.id.beauty_settings_microdermabrasion_title).setTextColor(colorNoSelected)
        findViewById<TextView>(R.id.beauty_settings_whitening_title).setTextColor(colorNoSelected)
        findViewById<TextView>(R.id.beauty_settings_rosy_title).setTextColor(colorNoSelected)
        findViewById<TextView>(R.id.beauty_settings_contrast_title).setTextColor(colorNoSelected)

        when (selectedMode) {
            1 -> {
                // The SeekBar is gone only after contrast mode was shown, so the swap back happens
                // only when leaving mode 4.
                if(findViewById<SeekBar>(R.id.beauty_settings_seek).visibility == View.GONE){
                    findViewById<SeekBar>(R.id.beauty_settings_seek).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.beauty_settings_contrast_value_layout).visibility = View.GONE
                }
                findViewById<TextView>(R.id.beauty_settings_microdermabrasion_title).setTextColor(colorSelected)
                findViewById<ImageView>(R.id.beauty_settings_microdermabrasion_image).setImageResource(R.mipmap.beauty_microdermabrasion_yes)
                // Rounded, not truncated (0.57f * 100 may be 56.99), so reopening a mode writes the
                // same value back through the callback.
                findViewById<SeekBar>(R.id.beauty_settings_seek).progress = Math.round(smoothnessValue * 100)
            }
            2 -> {
                if(findViewById<SeekBar>(R.id.beauty_settings_seek).visibility == View.GONE){
                    findViewById<SeekBar>(R.id.beauty_settings_seek).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.beauty_settings_contrast_value_layout).visibility = View.GONE
                }
                findViewById<TextView>(R.id.beauty_settings_whitening_title).setTextColor(colorSelected)
                findViewById<ImageView>(R.id.beauty_settings_whitening_image).setImageResource(R.mipmap.beauty_whitening_yes)
                findViewById<SeekBar>(R.id.beauty_settings_seek).progress = Math.round(lighteningValue * 100)
            }
            3 -> {
                if(findViewById<SeekBar>(R.id.beauty_settings_seek).visibility == View.GONE){
                    findViewById<SeekBar>(R.id.beauty_settings_seek).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.beauty_settings_contrast_value_layout).visibility = View.GONE
                }
                findViewById<TextView>(R.id.beauty_settings_rosy_title).setTextColor(colorSelected)
                findViewById<ImageView>(R.id.beauty_settings_rosy_image).setImageResource(R.mipmap.beauty_rosy_yes)
                findViewById<SeekBar>(R.id.beauty_settings_seek).progress = Math.round(rednessValue * 100)
            }
            // The SeekBar is hidden and not touched here, so switching to contrast changes no
            // stored value. The picker is refreshed from contrastValue.
            4 -> {
                findViewById<TextView>(R.id.beauty_settings_contrast_title).setTextColor(colorSelected)
                findViewById<ImageView>(R.id.beauty_settings_contrast_image).setImageResource(R.mipmap.beauty_contrast_yes)
                if(findViewById<LinearLayout>(R.id.beauty_settings_contrast_value_layout).visibility == View.GONE) {
                    findViewById<SeekBar>(R.id.beauty_settings_seek).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.beauty_settings_contrast_value_layout).visibility = View.VISIBLE
                }
                updateContrastUi(contrastValue)
            }
        }
    }

    /**
     * Asks for confirmation. Cancel only closes the dialog. Confirm replaces the unsaved working
     * values with those last stored in UserManager and reapplies them, but writes nothing back.
     */
    private fun showRestoreDialog() {
        CustomDialog.build(this, R.layout.dialog_confirm, object :
            CustomDialog.OnBindView {
            override fun onBind(dialog: CustomDialog?, v: View?) {
                val tvMsg = v?.findViewById<View>(R.id.dialog_context) as TextView
                tvMsg.text = "确认恢复默认效果吗？"
                val btCancel = v.findViewById<View>(R.id.dialog_button_cancel) as TextView
                btCancel.text = "取消"
                btCancel.setOnClickListener(DismissDialogListener(dialog!!))
                val btnVerify = v.findViewById<View>(R.id.dialog_button_verify) as TextView
                btnVerify.text = "确定"
                btnVerify.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View?) {
                        lighteningValue = UserManager.instance.lightening
                        smoothnessValue = UserManager.instance.smoothenss
                        rednessValue = UserManager.instance.redness
                        contrastValue = UserManager.instance.contrast
                        // selectedMode must be set before updateModeUi, so the SeekBar shows the
                        // reloaded smoothness. When its progress changes, the listener also passes
                        // the new value to applySmoothness.
                        selectedMode = 1
                        updateModeUi()
                        // This refreshes the contrast picker even while it is hidden in mode 1, so
                        // it is correct the next time contrast mode opens.
                        updateContrastUi(contrastValue)
                        // Sends all four reloaded values at once, so lightening, redness and
                        // contrast reach the engine too, not only the smoothness set through the
                        // SeekBar.
                        rtcEngine.setBeautyEffectOptions(true, BeautyOptions(contrastValue, lighteningValue, smoothnessValue, rednessValue))
                        dialog.doDismiss()
                    }
                })
            }
        }).setFullScreen(true).setCancelable(true).show()
    }

    /**
     * Left empty. All view setup happens in initData.
     */
    override fun initView() {
    }


    /**
     * The order matters here. The values are loaded before the first setBeautyEffectOptions, and
     * the engine is configured before the preview starts. The SeekBar listener is attached last,
     * so the progress set by the first updateModeUi call does not go back through applySmoothness.
     * The options sent a few lines earlier already cover it.
     */
    override fun initData() {
        lighteningValue = UserManager.instance.lightening
        smoothnessValue = UserManager.instance.smoothenss
        rednessValue = UserManager.instance.redness
        contrastValue = UserManager.instance.contrast
        // Obtain the shared RtcEngine instance.
        rtcEngine = RtcEngineManager.getInstance().getEngine()
        // The encoder configuration comes from CallService and is applied before video is enabled
        // and the preview starts.
        val configuration = CallService.getInstance().buildEncoderConfig()
        rtcEngine.setVideoEncoderConfiguration(configuration)
        rtcEngine.enableVideo()
        // Set beauty effect
        rtcEngine.setBeautyEffectOptions(true, BeautyOptions(contrastValue, lighteningValue, smoothnessValue, rednessValue))
        // Setup Local Video Canvas
        val videoSurface = RtcEngine.CreateRendererView(baseContext)
        // Puts this SurfaceView's surface above other surface views in the window.
        videoSurface.setZOrderMediaOverlay(true)
        findViewById<RelativeLayout>(R.id.beauty_settings_video).addView(videoSurface)
        // RENDER_MODE_HIDDEN fills the container and crops any overflow. Uid 0 stands for the
        // local user.
        rtcEngine.setupLocalVideo(VideoCanvas(videoSurface, VideoCanvas.RENDER_MODE_HIDDEN, 0))
        // Start video capture and video preview.
        rtcEngine.startPreview()
        selectedMode = 1
        updateModeUi()
        // Closing from the toolbar skips the save path, so UserManager keeps its previous values.
        findViewById<Toolbar>(R.id.beauty_settings_toolbar).setNavigationOnClickListener {
            finish()
        }
        findViewById<LinearLayout>(R.id.beauty_settings_restore_layout).setOnClickListener {
           showRestoreDialog()
        }
        findViewById<LinearLayout>(R.id.beauty_settings_microdermabrasion_layout).setOnClickListener {
                selectedMode = 1
                updateModeUi()
        }
        findViewById<LinearLayout>(R.id.beauty_settings_whitening_layout).setOnClickListener {
            selectedMode = 2
            updateModeUi()
        }
        findViewById<LinearLayout>(R.id.beauty_settings_rosy_layout).setOnClickListener {
            selectedMode = 3
            updateModeUi()
        }
        findViewById<LinearLayout>(R.id.beauty_settings_contrast_layout).setOnClickListener {
            selectedMode = 4
            updateModeUi()
        }
        findViewById<ImageView>(R.id.beauty_settings_switch).setOnClickListener {
            rtcEngine.switchCamera()
        }
        findViewById<LinearLayout>(R.id.beauty_settings_contrast_low_layout).setOnClickListener {
            applyContrast(0)
        }
        findViewById<LinearLayout>(R.id.beauty_settings_contrast_normal_layout).setOnClickListener {
            applyContrast(1)
        }
        findViewById<LinearLayout>(R.id.beauty_settings_contrast_high_layout).setOnClickListener {
            applyContrast(2)
        }
        // This is the only place the working values are written to UserManager. The screen closes
        // right after.
        findViewById<ImageView>(R.id.beauty_settings_save).setOnClickListener {
            UserManager.instance.lightening = lighteningValue
            UserManager.instance.smoothenss = smoothnessValue
            UserManager.instance.redness = rednessValue
            UserManager.instance.contrast = contrastValue
            ToastUtil.show(this, "保存成功")
            finish()
        }
        findViewById<SeekBar>(R.id.beauty_settings_seek).setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Progress is read as hundredths, so 37 becomes 0.37.
                val changeValue = progress.toFloat() / 100
                // Mode 4 hides the SeekBar, so the else branch has nothing to apply.
                when (selectedMode) {
                    1 -> {
                        applySmoothness(changeValue)
                    }
                    2 -> {
                        applyLightening(changeValue)
                    }
                    3 -> {
                        applyRedness(changeValue)
                    }
                    else -> {

                    }
                }
            }
            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }

        })
    }

    /**
     * The preview is stopped before RtcEngine.destroy() releases the engine.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Stop local video rendering.
        rtcEngine.stopPreview()
        // Release the engine's resources.
        RtcEngine.destroy()
    }
}
