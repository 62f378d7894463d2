/*
 * Shows video thumbnails, each loaded as a bitmap from urlPrefix plus filePath. When overflowCount
 * exceeds 3, position 2 becomes an overflow tile: it hides the mask and shows "+count". Every
 * other cell shows the mask, and so does position 2 when the count is 3 or less.
 */
package com.veltedex.yiqudao.base.adapter

import androidx.appcompat.widget.AppCompatImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.veltedex.yiqudao.R
import com.veltedex.yiqudao.entity.SecretFileEmpty
import com.bumptech.glide.Glide

class VideoDisplayAdapter(data: MutableList<SecretFileEmpty.DataBean.VideoListBean>? = null)
    : BaseQuickAdapter<SecretFileEmpty.DataBean.VideoListBean, BaseViewHolder>(R.layout.item_video_display, data) {

    var urlPrefix: String = ""
    /**
     * Set by the caller. It is only compared with 3 and printed as it is, so 5 gives "+5" on
     * position 2.
     */
    var overflowCount: Int = 0

    init {
        setAnimationWithDefault(AnimationType.AlphaIn)
    }

    override fun convert(holder: BaseViewHolder, item: SecretFileEmpty.DataBean.VideoListBean) {
        Glide.with(context)
                .asBitmap()
                .load(urlPrefix + item.filePath)
                .placeholder(R.mipmap.ic_default_image)
                .error(R.mipmap.ic_default_image)
                .into(holder.getView<AppCompatImageView>(R.id.item_video_iv_thumb))

        if (overflowCount > 3 && holder.adapterPosition == 2) {
            //显示多余视频
            holder.setVisible(R.id.item_video_ll_mask, false)
            holder.setVisible(R.id.item_video_rl_overflow, true)
            holder.setText(R.id.item_video_tv_overflow, "+" + overflowCount)
        } else {
            holder.setVisible(R.id.item_video_ll_mask, true)
            holder.setVisible(R.id.item_video_rl_overflow, false)
        }
    }
}
