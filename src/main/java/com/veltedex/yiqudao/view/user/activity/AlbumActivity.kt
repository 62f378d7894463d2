/*
 * Shows a user's photo files in a two-column grid and opens a full-screen preview when a photo is
 * tapped. initData builds the adapter before it sends the request, because the response callback
 * writes into that adapter. The request posts dUserId to one of two endpoints. On code "200" it
 * passes the pay-photo value, the base path and the photo list to the adapter. Any other code, or
 * a failed request, shows a toast instead.
 */
package com.veltedex.yiqudao.view.user.activity

import androidx.recyclerview.widget.GridLayoutManager

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.luck.picture.lib.decoration.GridSpacingItemDecoration
import com.veltedex.yiqudao.R
import com.veltedex.yiqudao.base.activity.BaseActivity
import com.veltedex.yiqudao.base.adapter.PhotoItemAdapter
import com.veltedex.yiqudao.entity.SecretFileEmpty

import kotlin.jvm.JvmField

import kotlinx.android.synthetic.main.activity_album.*

import unnamed.ApiUrls
import unnamed.DensityUtils
import unnamed.FeatureSwitchHelper
import unnamed.HttpRequest
import unnamed.ImagePreview
import unnamed.ToastUtil
import unnamed.HttpLifecycle

@Route(path = "/main/user/album")
class AlbumActivity : BaseActivity() {
    /**
     * The router's injector sets this from the "user_id" extra. It stays "" until then, and it
     * becomes null when the extra is absent, so the request may send a null dUserId.
     */
    @Autowired(name = "user_id")
    @JvmField
    var userId: String? = ""

    private val layoutId: Int = R.layout.activity_album
    private lateinit var photoItemAdapter: PhotoItemAdapter
    override fun getLayoutId(): Int = layoutId


    override fun initView() {
        initToolbar()
    }

    override fun initData() {
        // The adapter is lateinit and the success callback of requestAlbum writes into it, so
        // initAdapter must run first or that callback would throw.
        initAdapter()
        requestAlbum()
    }

    private fun initToolbar() {
        album_toolbar.setNavigationOnClickListener { finish() }
        album_title.text = getString(R.string.title_photo)
    }

    private fun requestAlbum() {
        // The "switch" flag selects which of the two endpoints serves the file list
        val request = HttpRequest
                .postEncryptJson(if (FeatureSwitchHelper.getInstance().getBoolean("switch")) ApiUrls.secretFileSwitchUrl() else ApiUrls.secretFileUrl())
        request.add("dUserId", userId)
        request.asClass(SecretFileEmpty::class.java)
                .let { HttpLifecycle.bind(it, this) }
                .subscribe(
                        {
                            // The code is compared as a string. Only "200" fills the grid, and
                            // every other value shows the server's msg.
                            when (it.code) {
                                "200" -> {
                                    photoItemAdapter.onPositionChanged(it.data.payPhoto)
                                    photoItemAdapter.baseUrl = it.data.visitPath
                                    // baseUrl is set before the list, and the click handler reads
                                    // it at tap time to build each preview URL.
                                    photoItemAdapter.setList(it.data.photoList)
                                }
                                else -> ToastUtil.show(this, it.msg)
                            }
                        },
                        {
                            // A network or parse failure shows a generic error and leaves the grid
                            // as it was.
                            ToastUtil.show(this, getString(R.string.request_error))
                        })
    }


    private fun initAdapter() {
        photoItemAdapter = PhotoItemAdapter()
        photoItemAdapter.setOnItemClickListener { _, _, position ->
            val photos: MutableList<String> = mutableListOf()
            photoItemAdapter.data.forEach {
                // The URL is plain concatenation with no separator. For example, baseUrl "a/" and
                // filePath "b.jpg" give "a/b.jpg", so any slash must come from one of the two
                // parts.
                photos.add(photoItemAdapter.baseUrl + "" + it.filePath)
            }
            // The photos list follows the adapter's order, so the tapped position opens the same
            // photo in the preview.
            ImagePreview.show(
                    this@AlbumActivity,
                    photos, position)
        }
        album_recycler.apply {
            adapter = photoItemAdapter
            setHasFixedSize(false)
            // Two spans with 5dp spacing, matching the two columns of the GridLayoutManager below.
            addItemDecoration(GridSpacingItemDecoration(2, DensityUtils.dp2px(5.0f), false))
            layoutManager = GridLayoutManager(applicationContext, 2)
        }
    }


}
