/*
 * Shows an incoming-call screen that displays the caller's name over a muted, looping background
 * video and plays a ringtone from assets while the screen is open. initView creates and
 * synchronously prepares the MediaPlayer from the routed video URL, and the prepared listener
 * starts playback. The SurfaceView callback attaches the display once the surface has a size.
 * onDestroy reverses this setup, so initView must have created the player before the activity is
 * destroyed. Both buttons only finish the activity.
 */
package com.veltedex.yiqudao.call.view

import android.media.MediaPlayer
import android.view.SurfaceHolder
import android.view.SurfaceView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.veltedex.yiqudao.R
import com.veltedex.yiqudao.base.activity.BaseActivity
import com.veltedex.yiqudao.base.widget.FontWeightTextView
import java.io.IOException
import kotlin.jvm.JvmField
import unnamed.CallService
import unnamed.RingtonePlayer
import unnamed.RtmEventListener

@Route(path = "/call/view/path")
class AutomaticCallActivity : BaseActivity(), SurfaceHolder.Callback {

    override fun getLayoutId(): Int = R.layout.activity_automatic_call

    override fun initView() {
        findViewById<FontWeightTextView>(R.id.automatic_name)
            .apply { this.text = userName }

        findViewById<SurfaceView>(R.id.surface_view).apply {
            // The display is attached only in surfaceChanged, so this activity must be registered
            // on the holder before the surface becomes ready.
            this@AutomaticCallActivity.surfaceHolder =  this.holder
            this@AutomaticCallActivity.surfaceHolder.addCallback(this@AutomaticCallActivity)
            this@AutomaticCallActivity.mediaPlayer = MediaPlayer()
            // Once prepared, the SurfaceView is stretched to fill its ConstraintLayout parent, and
            // playback starts unless the player is already playing.
            this@AutomaticCallActivity.mediaPlayer.setOnPreparedListener {
                val params =
                    ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.MATCH_PARENT,
                        ConstraintLayout.LayoutParams.MATCH_PARENT
                    )
                this.layoutParams = params
                if (mediaPlayer.isPlaying)
                    return@setOnPreparedListener
                mediaPlayer.start()
            }
            // Muted, looping background video
            try {
                mediaPlayer.setDataSource(videoUrl)
                mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING)
                mediaPlayer.setVolume(0f, 0f)
                mediaPlayer.isLooping = true
                mediaPlayer.prepare()
                mediaPlayer.setOnErrorListener(SilentErrorListener.instance)
            } catch (e: IOException) {
                e.printStackTrace()
            }
            playRingtone()
            CallService.getInstance().addCallEventListener(callListener)
        }

    }

    override fun initData() {
        findViewById<LinearLayoutCompat>(R.id.automatic_answer).setOnClickListener {
            finish()
        }

        findViewById<LinearLayoutCompat>(R.id.automatic_refuse).setOnClickListener {
            finish()
        }
    }


    override fun onDestroy() {
        CallService.getInstance().removeCallEventListener(callListener)
        RingtonePlayer.instance.stop()
        // stop() runs only while the player is playing, but release() runs either way to free the
        // player.
        if (mediaPlayer.isPlaying) {
            mediaPlayer.stop()
        }
        mediaPlayer.release()
        super.onDestroy()
    }


    private fun playRingtone() {
        // The asset's file descriptor is passed straight to RingtonePlayer.
        val afd = this@AutomaticCallActivity.resources.assets.openFd("chat_call.mp3")
        RingtonePlayer.instance.play(afd)
    }

    lateinit var mediaPlayer: MediaPlayer
    lateinit var surfaceHolder: SurfaceHolder

    /**
     * ARouter fills these fields from extras under these keys when injection runs; otherwise the
     * empty defaults remain.
     */
    @Autowired(name = "video_url")
    @JvmField
    var videoUrl: String? = ""

    @Autowired(name = "user_name")
    @JvmField
    var userName: String? = ""

    /**
     * This runs after the surface is created and again on each size change, so the display is set
     * for every new surface size.
     */
    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        mediaPlayer.setDisplay(holder)
    }

    override fun surfaceCreated(holder: SurfaceHolder) {

    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {

    }

    /**
     * One instance is kept so that the listener removed in onDestroy is the same one added in
     * initView.
     */
    private val callListener: CallEventListener = CallEventListener()

    companion object {
        class CallEventListener : RtmEventListener() {

        }

        // Treats every playback error as handled
        class SilentErrorListener : MediaPlayer.OnErrorListener {
            /**
             * Returning true marks the error as handled, so MediaPlayer does not go on to call an
             * OnCompletionListener.
             */
            override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
                return true
            }

            companion object {
                val instance = SilentErrorListener()
            }
        }
    }

}
