/*
 * Loads the user's photos (type 1) into a three-column grid, from the V2 or plain endpoint as the
 * feature switch reads at that moment. The server's visitPath is stored in the adapter as the
 * prefix for every filePath. A tap opens a bottom-sheet menu that previews or deletes. The add
 * button starts the upload route for a result, and onActivityResult reloads after it.
 */
package com.veltedex.yiqudao.view.main.mine.album

import android.content.Intent
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.afollestad.materialdialogs.list.listItems
import com.alibaba.android.arouter.facade.annotation.Route
import com.veltedex.yiqudao.R
import com.veltedex.yiqudao.base.activity.BaseActivity
import com.veltedex.yiqudao.base.adapter.MyAlbumPhotoAdapter
import com.veltedex.yiqudao.entity.BaseEntity
import com.veltedex.yiqudao.entity.MineFileEntity
import unnamed.ApiUrls
import unnamed.FeatureSwitchHelper
import unnamed.HttpLifecycle
import unnamed.HttpRequest
import unnamed.ImagePreview
import unnamed.Router
import unnamed.ToastUtil

/**
 * My photos, opened from Mine: the photos on the server in a grid; a tap previews or deletes one,
 * the add button opens the upload screen and a successful upload reloads the grid.
 */
@Route(path = "/home/main/my_album")
class MyAlbumActivity : BaseActivity() {
    private val photoAdapter = MyAlbumPhotoAdapter()

    override fun getLayoutId() = R.layout.activity_my_album

    override fun initView() {
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayShowTitleEnabled(false)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
        findViewById<RecyclerView>(R.id.list_my_album).apply {
            adapter = photoAdapter
            layoutManager = GridLayoutManager(this@MyAlbumActivity, 3)
        }
        // Only the position is passed on; showItemMenu looks the photo up in the adapter itself.
        photoAdapter.setOnItemClickListener { _, _, position -> showItemMenu(position) }
        findViewById<View>(R.id.add_my_album).setOnClickListener {
            // ARouter's navigation with a request code starts the route for a result; code 1 is
            // the value onActivityResult checks.
            Router.getInstance().build("/home/main/my_album/upload").navigation(this, 1)
        }
    }

    override fun initData() = loadPhotos()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled upload, or a result for any other request code, leaves the grid as it is.
        if (requestCode == 1 && resultCode == RESULT_OK) loadPhotos()
    }

    /**
     * Read on every request, so a change to the switch affects the next load or delete.
     */
    private fun switched() = FeatureSwitchHelper.getInstance().getBoolean("switch")

    private fun loadPhotos() {
        HttpRequest.postEncryptJson(if (switched()) ApiUrls.AppUrls.switchMineFilesUrl() else ApiUrls.AppUrls.mineFilesUrl())
            .add("type", 1)
            .asClass(MineFileEntity::class.java)
            .let { HttpLifecycle.bind(it, this) }
            .subscribe({ entity ->
                if (entity.code == "200") {
                    // Kept in the adapter because the preview builds full addresses as
                    // imageBaseUrl + filePath.
                    photoAdapter.imageBaseUrl = entity.data.visitPath
                    photoAdapter.setList(entity.data.fileList)
                } else {
                    ToastUtil.show(this, entity.msg)
                }
            }, { ToastUtil.show(this, getString(R.string.request_error)) })
    }

    private fun showItemMenu(position: Int) {
        // The photo is taken when the sheet opens, so delete acts on the tapped item even if a
        // reload replaces the list meanwhile.
        val photo = photoAdapter.getItem(position)
        MaterialDialog(this, BottomSheet(LayoutMode.WRAP_CONTENT)).show {
            // which is the index in album_options_item: 0 previews, and every other index deletes.
            listItems(R.array.album_options_item) { _, which, _ ->
                if (which == 0) {
                    // Preview gets every photo's full address and starts at the tapped one; for
                    // example, visitPath "p/" and filePath "a.jpg" give "p/a.jpg".
                    ImagePreview.show(this@MyAlbumActivity, photoAdapter.data.map { photoAdapter.imageBaseUrl + it.filePath }, position)
                } else {
                    deletePhoto(photo.id)
                }
            }
            // Ties the sheet to this activity's lifecycle, so it is dismissed when the activity is
            // destroyed.
            lifecycleOwner(this@MyAlbumActivity)
        }
    }

    private fun deletePhoto(id: Int) {
        // fileIds is a list with one map per file, each holding the id as a string; here it holds
        // only the tapped photo. On 200 the whole grid is fetched again rather than the row being
        // removed locally.
        HttpRequest.postEncryptJson(if (switched()) ApiUrls.AppUrls.switchDeleteFilesUrl() else ApiUrls.AppUrls.deleteFilesUrl())
            .add("fileIds", listOf(mapOf("fileId" to id.toString())))
            .asClass(BaseEntity::class.java)
            .let { HttpLifecycle.bind(it, this) }
            .subscribe({ entity ->
                if (entity.code == "200") loadPhotos() else ToastUtil.show(this, entity.msg)
            }, { ToastUtil.show(this, getString(R.string.request_error)) })
    }
}
