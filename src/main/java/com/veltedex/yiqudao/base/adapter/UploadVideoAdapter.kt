/*
 * Uses the same square three-column grid as the photo cells, but for video items. Each bind sizes
 * both the cell and its cover view to the computed side. An empty string shows the upload icon
 * with square corners. Otherwise Glide decodes the item as a bitmap into the rounded cover.
 */
package com.veltedex.yiqudao.base.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.makeramen.roundedimageview.RoundedImageView
import com.veltedex.yiqudao.R
import unnamed.DensityUtils
import com.bumptech.glide.Glide
import unnamed.ScreenUtils

class UploadVideoAdapter(data: MutableList<String>? = null)
    : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_upload_video, data) {

    init {
        setAnimationWithDefault(AnimationType.AlphaIn)
    }

    override fun convert(holder: BaseViewHolder, item: String) {
        val borderWidth = 2 * context.resources.getDimension(R.dimen.text_margin_35).toInt()
        val colWidth = (ScreenUtils.getScreenWidth() - borderWidth - DensityUtils.dp2px(14f) * 2) / 3
        holder.itemView.layoutParams = holder.itemView.layoutParams.apply {
            width = colWidth
            height = colWidth
        }
        // The cover gets the same side as the cell, so the two match exactly.
        val ivCover = holder.getView<RoundedImageView>(R.id.item_upload_video_iv_cover).apply {
            layoutParams = layoutParams.apply {
                width = colWidth
                height = colWidth
            }
        }
        if (item.isEmpty()) {
            // Both branches set the corner radius, because a recycled holder keeps the radius of
            // the previous item.
            ivCover.cornerRadius = 0f
            ivCover.setImageResource(R.mipmap.ic_upload_photo)
        } else {
            ivCover.cornerRadius = DensityUtils.dp2px(10f).toFloat()
            Glide.with(context)
                    .asBitmap()
                    .load(item)
                    .into(ivCover)
        }
    }
}
