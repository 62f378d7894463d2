/*
 * Shows album photos as square cells, three across the screen, each loaded with Glide from
 * imageBaseUrl plus filePath.
 */
package com.veltedex.yiqudao.base.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.veltedex.yiqudao.R
import com.veltedex.yiqudao.entity.MineFileEntity
import unnamed.DensityUtils
import com.bumptech.glide.Glide
import unnamed.ScreenUtils

class MyAlbumPhotoAdapter(data: MutableList<MineFileEntity.DataBean.FileListBean>? = null) :
    BaseQuickAdapter<MineFileEntity.DataBean.FileListBean, BaseViewHolder>(
        R.layout.item_album_photo, data
    ) {
    var imageBaseUrl: String = ""

    init {
        this.setAnimationWithDefault(BaseQuickAdapter.AnimationType.AlphaIn)
    }

    override fun convert(
        holder: BaseViewHolder,
        item: MineFileEntity.DataBean.FileListBean,
    ) {
        val itemView = holder.itemView
        val layoutParams = itemView.layoutParams
        // Horizontal padding is counted twice, once for the left side and once for the right.
        val paddingLeftRight =  context.resources.getDimension(R.dimen.px88).toInt() * 2
        val margin = DensityUtils.dp2px(4f) * 2
        // Width left after both paddings and two 4dp gaps, split three ways; e.g. a 1080px screen
        // with px88 at 88px and dp2px(4) at 12 gives (1080 - 176 - 24) / 3 = 293 by integer
        // division.
        val widthPerItem = (ScreenUtils.getScreenWidth() - paddingLeftRight - margin) / 3 // 每个 item 的宽度
        // Height equals width, so each cell is square; the size is recomputed on every bind.
        layoutParams.height = (widthPerItem)
        layoutParams.width = (widthPerItem)
        itemView.layoutParams = layoutParams
        Glide.with(this.context)
            .load("$imageBaseUrl${item.filePath}")
            .placeholder(R.mipmap.nothing) // 占位图
            .error(R.mipmap.nothing) // 错误图
            .into(holder.getView<ImageView>(R.id.photo))
    }

}
