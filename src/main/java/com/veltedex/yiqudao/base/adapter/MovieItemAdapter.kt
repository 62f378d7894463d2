/*
 * Binds one video thumbnail per cell. Glide decodes the file at imageBaseUrl plus filePath as a
 * bitmap and passes it to a ThumbnailTarget that wraps the cell's image view, with the nothing
 * mipmap as placeholder and error image.
 */
package com.veltedex.yiqudao.base.adapter

import androidx.appcompat.widget.AppCompatImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.veltedex.yiqudao.R
import com.veltedex.yiqudao.entity.SecretFileEmpty
import com.bumptech.glide.Glide

class MovieItemAdapter(data: MutableList<SecretFileEmpty.DataBean.VideoListBean>? = null) :
    BaseQuickAdapter<SecretFileEmpty.DataBean.VideoListBean, BaseViewHolder>(
        R.layout.item_movie, data
    ) {
    var imageBaseUrl: String = ""

    init {
        this.setAnimationWithDefault(BaseQuickAdapter.AnimationType.AlphaIn)
    }

    override fun convert(
        holder: BaseViewHolder,
        item: SecretFileEmpty.DataBean.VideoListBean,
    ) {

        val thumbnail = holder.getView<AppCompatImageView>(R.id.thumbnail)
        // asBitmap is required because ThumbnailTarget accepts Bitmap resources; without it the
        // request would produce Drawables and would not match the target type.
        Glide.with(context)
            .asBitmap() // 显式调用 asBitmap()
            .load("${imageBaseUrl}${item.filePath}")
            .placeholder(R.mipmap.nothing) // 占位图
            .error(R.mipmap.nothing) // 错误图
            .into(ThumbnailTarget(thumbnail, thumbnail))

    }

    fun onItemPosition(position: Int) {
    }
}
