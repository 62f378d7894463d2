/*
 * Binds gift records into rows showing the avatar image, dUserName, the gift name with its count,
 * the send time and the juzi amount. itime goes through toLong and TimeFormatter.formatTime before
 * display. The image URL is imageBaseUrl plus giftImage.
 */
package com.veltedex.yiqudao.base.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.veltedex.yiqudao.R
import com.veltedex.yiqudao.entity.GiftItemEmpty

import com.bumptech.glide.Glide
import unnamed.TimeFormatter

class GiftItemAdapter(data: MutableList<GiftItemEmpty.DataBean.GetGiftListBean>? = null) :
    BaseQuickAdapter<GiftItemEmpty.DataBean.GetGiftListBean, BaseViewHolder>(
        R.layout.adapter_gift_information,
        data
    ) {

    var imageBaseUrl = ""

    override fun convert(holder: BaseViewHolder, item: GiftItemEmpty.DataBean.GetGiftListBean) {
        // itime must parse with toLong; a value that cannot be parsed throws while the row is
        // being bound.
        val time = TimeFormatter.formatTime(item.itime.toLong())
        Glide.with(context)
            .load(imageBaseUrl + item.giftImage)
            .placeholder(R.mipmap.placeholder)
            .error(R.mipmap.placeholder)
            .into(holder.getView<ImageView>(R.id.item_gift_information_image))
        holder.setText(R.id.item_gift_information_name, item.dUserName)
        // The reward text joins the name and the count, so giftName "Rose" with giftNum 3 shows
        // "Rose x3".
        holder.setText(
            R.id.item_gift_information_reward,
            item.giftName + " x" + item.giftNum
        )
        holder.setText(R.id.item_gift_information_time, "赠送时间: $time")
        // The amount is followed by the unit 桔子, so juzi 10 shows "10桔子".
        holder.setText(R.id.item_gift_information_charge, "${item.juzi}桔子")

    }

}
