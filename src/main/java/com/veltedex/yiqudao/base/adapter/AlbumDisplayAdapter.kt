/*
 * Fills a photo grid from a list of photo entries. Each image is loaded with Glide from
 * imageBasePath plus the entry's filePath. The third cell gets a "+count" badge when remainCount
 * is above three.
 */
package com.veltedex.yiqudao.base.adapter

import androidx.appcompat.widget.AppCompatImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.veltedex.yiqudao.R
import com.veltedex.yiqudao.entity.SecretFileEmpty

import com.bumptech.glide.Glide

class AlbumDisplayAdapter(data: MutableList<SecretFileEmpty.DataBean.PhotoListBean>? = null) :
    BaseQuickAdapter<SecretFileEmpty.DataBean.PhotoListBean, BaseViewHolder>(R.layout.secret_photo_item, data) {

    /**
     * The caller sets this before binding; it is only compared with 3 and shown as text.
     */
    var remainCount = 0
    var imageBasePath = ""

    init {
        setAnimationWithDefault(BaseQuickAdapter.AnimationType.AlphaIn)
    }

    override fun convert(holder: BaseViewHolder, item: SecretFileEmpty.DataBean.PhotoListBean) {
        holder.getView<AppCompatImageView>(R.id.secret_photo_adapter_image).let {
            Glide.with(context)
                .asBitmap()
                .load(imageBasePath + item.filePath)
                .placeholder(R.mipmap.placeholder)
                .error(R.mipmap.placeholder)
                .into(it)
        }
        // 截取角标，超过显示三个
        if (remainCount > 3 && holder.adapterPosition == 2) {
            // For example, remainCount 5 shows "+5" on the cell at position 2, while remainCount 3
            // hides the badge on every cell. The else branch clears the badge on recycled holders.
            holder.setVisible(R.id.item_place_holder_background, true)
            holder.setText(R.id.item_place_holder_tv, "+$remainCount")
        } else {
            holder.setVisible(R.id.item_place_holder_background, false)
        }
    }
}
