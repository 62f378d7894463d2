/*
 * Video player built on JzvdStd that keeps its top and bottom control bars and its bottom progress
 * bar hidden. Only the start button, loading, poster and retry views show. Tapping the video
 * toggles playback through the start button, and the start icon is the same image in every state.
 */
package com.veltedex.yiqudao.base.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

import cn.jzvd.JzvdStd

import com.veltedex.yiqudao.R

class JzvdStdTikTok(context: Context?, attrs: AttributeSet?) : JzvdStd(context, attrs) {

    override fun onClickUiToggle() {
        super.onClickUiToggle()
        // Clicking the start button reuses the base player's play and pause handling, then the
        // bars shown by super are hidden again.
        startButton.performClick()
        bottomContainer.visibility = GONE
        topContainer.visibility = GONE
    }

    override fun setAllControlsVisiblity(
        topCon: Int,
        bottomCon: Int,
        startBtn: Int,
        loadingPro: Int,
        posterImg: Int,
        bottomPro: Int,
        retryLayout: Int
    ) {
        // The top, bottom and bottom-progress arguments are ignored: the bars are always invisible
        // and the progress bar is gone.
        topContainer.visibility = INVISIBLE
        bottomContainer.visibility = INVISIBLE
        startButton.visibility = startBtn
        loadingProgressBar.visibility = loadingPro
        posterImageView.visibility = posterImg
        bottomProgressBar.visibility = GONE
        mRetryLayout.visibility = retryLayout
    }

    override fun updateStartImage() {
        // Playing, completed and error each get their own button and replay handling; every other
        // state keeps the button's current visibility and only resets its image.
        when (state) {
            STATE_PLAYING -> {
                startButton.visibility = VISIBLE
                startButton.setImageResource(R.mipmap.ic_video_start)
                replayTextView.visibility = GONE
            }
            STATE_AUTO_COMPLETE -> {
                startButton.visibility = VISIBLE
                startButton.setImageResource(R.mipmap.ic_video_start)
                replayTextView.visibility = VISIBLE
            }
            STATE_ERROR -> {
                startButton.visibility = INVISIBLE
                replayTextView.visibility = GONE
            }
            else -> {
                startButton.setImageResource(R.mipmap.ic_video_start)
                replayTextView.visibility = GONE
            }
        }
    }

    override fun init(context: Context?) {
        // Runs after super.init so the views touched here are already set up; FIT_CENTER shows the
        // whole poster inside the view.
        super.init(context)
        bottomContainer.visibility = GONE
        topContainer.visibility = GONE
        bottomProgressBar.visibility = GONE
        posterImageView.scaleType = ImageView.ScaleType.FIT_CENTER
    }

    /**隐藏控制界面*/
    override fun dissmissControlView() {
        when (state) {
            // In the normal, completed and error states the controls are left as they are.
            STATE_NORMAL, STATE_AUTO_COMPLETE, STATE_ERROR -> {
            }
            else -> post(object : Runnable {
                // Posted, so it runs later on the UI thread. The clarity popup is closed if open,
                // and the bottom progress bar is hidden except on a tiny screen.
                override fun run() {
                    bottomContainer.visibility = INVISIBLE
                    topContainer.visibility = INVISIBLE
                    startButton.visibility = INVISIBLE
                    if (clarityPopWindow != null) {
                        clarityPopWindow!!.dismiss()
                    }
                    if (screen != SCREEN_TINY) {
                        bottomProgressBar.visibility = GONE
                    }
                }
            })
        }
    }

    override fun changeUiToNormal() {
        // super restores its normal layout, which can show the bars, so they are hidden
        // afterwards.
        super.changeUiToNormal()
        bottomContainer.visibility = GONE
        topContainer.visibility = GONE
    }
}
