/*
 * Plays one video in a JzvdStd player, taking the video and cover paths from the "video_path" and
 * "thumbnail_path" extras that the injector assigns to the two fields. The cover is loaded into
 * the player's poster view with Glide, and the toolbar's navigation button closes the screen.
 */
package com.veltedex.yiqudao.view.common

import android.view.View

import androidx.appcompat.widget.Toolbar

import cn.jzvd.Jzvd
import cn.jzvd.JzvdStd

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.veltedex.yiqudao.R
import com.veltedex.yiqudao.base.activity.BaseActivity

import kotlin.jvm.JvmField

import com.bumptech.glide.Glide

@Route(path = "/home/common/video")
class VideoActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_video

    /**
     * Both fields are public JvmFields so the injector can assign them directly; each stays null
     * when its extra is absent.
     */
    @JvmField
    @Autowired(name = "video_path")
    var videoPath: String? = null

    @JvmField
    @Autowired(name = "thumbnail_path")
    var thumbnailPath: String? = null

    override fun initView() {
        setSupportActionBar(findViewById(R.id.toolbar_video))
        supportActionBar?.setDisplayShowTitleEnabled(false)

        findViewById<JzvdStd>(R.id.jz_video)
            .setUp(videoPath, "", 0)

        // Without a thumbnail path, the video path itself is handed to Glide as the cover
        // source.
        if (thumbnailPath != null) {
            Glide.with(this)
                .load(thumbnailPath)
                .into(findViewById<JzvdStd>(R.id.jz_video).posterImageView)
        }
        else {
            Glide.with(this)
                .load(videoPath)
                .into(findViewById<JzvdStd>(R.id.jz_video).posterImageView)
        }

    }

    override fun initData() {
        findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar_video)
            .setNavigationOnClickListener (object : View.OnClickListener{
                override fun onClick(v: View?) {
                    finish()
                }
            })
    }

    override fun onBackPressed() {
        // When Jzvd handles the press and returns true, the activity stays open.
        if (Jzvd.backPress()) return
        super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        // Releasing all players on pause stops playback once the screen leaves the foreground.
        Jzvd.releaseAllVideos()
    }

}
