/*
 * Shows a wall of gift cells with each gift's image, name and owned count, loading
 * giftNoLightImage from imageBaseUrl. A count of zero switches the count text to 暂未获得 in one
 * color. Any other count shows "xN" in gray.
 */
package com.veltedex.yiqudao.base.adapter

import android.widget.ImageView

import androidx.appcompat.widget.AppCompatTextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.veltedex.yiqudao.R
import com.veltedex.yiqudao.entity.MyGiftEntity

import unnamed.ColorResolver
import com.bumptech.glide.Glide

class GiftWallAdapter(data: MutableList<MyGiftEntity.DataBean.GiftListBean>? = null) :
    BaseQuickAdapter<MyGiftEntity.DataBean.GiftListBean, BaseViewHolder>(
        R.layout.adapter_gift_wall,
        data
    ) {

    var imageBaseUrl = ""

    init {
        setAnimationWithDefault(BaseQuickAdapter.AnimationType.AlphaIn)
    }

    override fun convert(holder: BaseViewHolder, item: MyGiftEntity.DataBean.GiftListBean) {
        val num = holder.getView<AppCompatTextView>(R.id.item_gift_wall_num)
        // The unlit image is used for every cell, whatever giftNum is.
        Glide.with(context)
            .load(imageBaseUrl + item.giftNoLightImage)
            .placeholder(R.mipmap.placeholder)
            .error(R.mipmap.placeholder)
            .into(holder.getView<ImageView>(R.id.item_gift_wall_image))

        holder.setText(R.id.item_gift_wall_name, item.giftName)
        // Both branches set both the color and the text, so recycled cells do not carry over the
        // other state. For example, giftNum 4 shows "x4" and giftNum 0 shows 暂未获得. A negative
        // count also falls into the else branch.
        if (item.giftNum == 0) {
            num.setTextColor(ColorResolver.getColor(R.color.user_card_info_color))
            num.text = "暂未获得"
        } else {
            num.setTextColor(ColorResolver.getColor(R.color.text_gray))
            num.text = "x${item.giftNum}"
        }
    }

}
