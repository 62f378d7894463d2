/*
 * Shows gift entries as image-only cells. giftImage is loaded with Glide from imageBaseUrl, and
 * the gift drawable is shown while loading and on error. No name or count is bound.
 */
package com.veltedex.yiqudao.base.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.veltedex.yiqudao.R
import com.veltedex.yiqudao.entity.MyGiftEntity

import com.bumptech.glide.Glide

class GiftInformationItemAdapter(data: MutableList<MyGiftEntity.DataBean.GiftListBean>? = null) :
    BaseQuickAdapter<MyGiftEntity.DataBean.GiftListBean, BaseViewHolder>(
        R.layout.adapter_gift_item,
        data
    ) {

    /**
     * This is put in front of every giftImage, so base B and image "a.png" load B + "a.png".
     */
    var imageBaseUrl = ""

    init {
        setAnimationWithDefault(BaseQuickAdapter.AnimationType.AlphaIn)
    }

    override fun convert(holder: BaseViewHolder, item: MyGiftEntity.DataBean.GiftListBean) {
        Glide.with(context)
            .load(imageBaseUrl + item.giftImage)
            .placeholder(R.mipmap.gift)
            .error(R.mipmap.gift)
            .into(holder.getView<ImageView>(R.id.item_gift_information_image))
    }

}
