/*
 * Animates a wave icon by reposting one Runnable every 300 ms. Start and stop share that Runnable,
 * and each returns the view to a known frame.
 */
package com.veltedex.yiqudao.base.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.veltedex.yiqudao.R

/**
 * The wave icon of a voice greeting: while its voice plays, it steps through the three wave images.
 */
class VoiceImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {
    private val frames = intArrayOf(R.mipmap.ic_me_msg_voice1, R.mipmap.ic_me_msg_voice2, R.mipmap.ic_me_msg_voice3)
    private var frame = 0
    private val step = object : Runnable {
        override fun run() {
            // frame keeps counting up and the modulo wraps it, so counts 0, 1, 2 and 3 show frames
            // 0, 1, 2 and 0.
            setImageResource(frames[frame++ % frames.size])
            postDelayed(this, 300)
        }
    }

    init {
        setImageResource(frames.last())
    }

    fun startAnimation() {
        // Dropping any pending step first keeps a second start from running two loops at once.
        removeCallbacks(step)
        frame = 0
        post(step)
    }

    fun stopAnimation() {
        removeCallbacks(step)
        setImageResource(frames.last())
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeCallbacks(step)
    }
}
