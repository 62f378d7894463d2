/*
 * Lists a user's video files in a two-column grid, reusing the album layout and its toolbar and
 * recycler. initData creates the adapter before it sends the request, since the success callback
 * fills that adapter. The request posts dUserId to one of two endpoints. On code "200" the adapter
 * gets the pay-video value, the base path and the video list. Tapping an item routes to the player
 * screen with the whole list, the tapped index and the base path.
 */
package com.veltedex.yiqudao.view.user.activity

import androidx.recyclerview.widget.GridLayoutManager

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.luck.picture.lib.decoration.GridSpacingItemDecoration
import com.veltedex.yiqudao.R
import com.veltedex.yiqudao.base.activity.BaseActivity
import com.veltedex.yiqudao.base.adapter.MovieItemAdapter
import com.veltedex.yiqudao.entity.SecretFileEmpty

import kotlin.jvm.JvmField

import kotlinx.android.synthetic.main.activity_album.*

import unnamed.ApiUrls
import unnamed.DensityUtils
import unnamed.FeatureSwitchHelper
import unnamed.HttpRequest
import unnamed.Router
import unnamed.ToastUtil
import unnamed.HttpLifecycle

@Route(path = "/main/user/video")
class VideoActivity : BaseActivity() {
    /**
     * The injector sets this from "user_id". It stays "" before injection and becomes null if the
     * extra is missing.
     */
    @Autowired(name = "user_id")
    @JvmField
    var userId: String? = ""
    /**
     * This uses the album layout, which is why album_toolbar, album_title and album_recycler
     * appear here.
     */
    private val layoutId: Int = R.layout.activity_album
    private lateinit var movieItemAdapter: MovieItemAdapter
    override fun getLayoutId(): Int = layoutId


    override fun initView() {
        initToolbar()
    }

    override fun initData() {
        // movieItemAdapter is lateinit and requestMovies' callback writes to it, so initAdapter
        // has to come first.
        initAdapter()
        requestMovies()
    }

    private fun initToolbar() {
        album_toolbar.setNavigationOnClickListener { finish() }
        album_title.text = getString(R.string.user_movie)
    }

    private fun requestMovies() {
        // The "switch" flag selects which of the two endpoints serves the file list
        val request = HttpRequest
                .postEncryptJson(if (FeatureSwitchHelper.getInstance().getBoolean("switch")) ApiUrls.secretFileSwitchUrl() else ApiUrls.secretFileUrl())
        request.add("dUserId", userId)
        request.asClass(SecretFileEmpty::class.java)
                .let { HttpLifecycle.bind(it, this) }
                .subscribe(
                        {
                            // Only the string "200" fills the list. Any other code shows the
                            // returned msg.
                            when (it.code) {
                                "200" -> {
                                    movieItemAdapter.onItemPosition(it.data.payVideo)
                                    movieItemAdapter.imageBaseUrl = it.data.visitPath
                                    movieItemAdapter.setList(it.data.videoList)
                                }
                                else -> {
                                    ToastUtil.show(this, it.msg)
                                }
                            }
                        },
                        {
                            // A transport or parse failure shows a generic request error.
                            ToastUtil.show(this, getString(R.string.request_error))
                        })
    }


    private fun initAdapter() {
        movieItemAdapter = MovieItemAdapter()
        // withObject hands the whole data list to the router's serialization service. The player's
        // injector parses it back only when such a service is registered.
        movieItemAdapter.setOnItemClickListener { _, _, position ->
            Router.getInstance().build("/view/user/activity/path")
                    .withObject("data_list", movieItemAdapter.data)
                    .withInt("position", position)
                    .withString("visitPath", movieItemAdapter.imageBaseUrl)
                    .navigation()
        }
        album_recycler.apply {
            adapter = movieItemAdapter
            setHasFixedSize(false)
            // The two-span spacing matches the two columns of the GridLayoutManager.
            addItemDecoration(GridSpacingItemDecoration(2, DensityUtils.dp2px(5.0f), false))
            layoutManager = GridLayoutManager(applicationContext, 2)
        }
    }
}
