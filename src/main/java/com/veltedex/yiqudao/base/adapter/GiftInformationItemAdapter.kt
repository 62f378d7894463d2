package com.veltedex.yiqudao.base.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.veltedex.yiqudao.R
import com.veltedex.yiqudao.entity.GiftEmpty

import unnamed.ImageLoader

class GiftInformationItemAdapter(data: MutableList<GiftEmpty.DataBean.GiftListBean>? = null) :
    BaseQuickAdapter<GiftEmpty.DataBean.GiftListBean, BaseViewHolder>(
        R.layout.adapter_gift_item,
        data
    ) {

    /**
     * Prefix joined with each relative gift image path.
     */
    var imageBaseUrl = ""

    init {
        setAnimationWithDefault(BaseQuickAdapter.AnimationType.AlphaIn)
    }

    override fun convert(holder: BaseViewHolder, item: GiftEmpty.DataBean.GiftListBean) {
        // The gift icon is both placeholder and error image.
        ImageLoader.with(context)
            .t(imageBaseUrl + item.giftImage)
            .S(R.mipmap.gift)
            .i(R.mipmap.gift)
            .s0(holder.getView<ImageView>(R.id.item_gift_information_image))
    }

}
