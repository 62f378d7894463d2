/*
 * Lays out square photo cells in a three-column grid, computing each cell's side from the screen
 * width on every bind. A non-empty string is loaded by Glide with rounded corners. An empty string
 * turns the cell into the square-cornered upload button.
 */
package com.veltedex.yiqudao.base.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.makeramen.roundedimageview.RoundedImageView
import com.veltedex.yiqudao.R
import unnamed.DensityUtils
import com.bumptech.glide.Glide
import unnamed.ScreenUtils

class UploadPhotoAdapter(data: MutableList<String>? = null) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_upload_photo, data) {

    init {
        setAnimationWithDefault(AnimationType.AlphaIn)
    }

    override fun convert(holder: BaseViewHolder, item: String) {
        val root = holder.itemView
        val params = root.layoutParams
        val borderWidth = 2 * context.resources.getDimension(R.dimen.text_margin_35).toInt()
        // Side = (screen width − 2 × text_margin_35 − 2 × 14dp) / 3, using integer division. For
        // example, a 1080 px screen, a 40 px margin and 14dp = 42 px give (1080 − 80 − 84) / 3 =
        // 305.
        val colWidth = (ScreenUtils.getScreenWidth() - borderWidth - DensityUtils.dp2px(14f) * 2) / 3
        params.width = colWidth
        params.height = colWidth
        root.layoutParams = params
        val ivImage = holder.getView<RoundedImageView>(R.id.item_upload_photo_iv_image)
        if (item != "") {
            //有图片
            ivImage.cornerRadius = DensityUtils.dp2px(10f).toFloat()
            Glide.with(context)
                    .load(item)
                    .error(R.mipmap.ic_default_image)
                    .placeholder(R.mipmap.ic_default_image)
                    .into(ivImage)
        } else {
            //空数据，设置为按钮样式
            ivImage.cornerRadius = 0f
            ivImage.setImageResource(R.mipmap.ic_upload_photo)
        }
    }
}
