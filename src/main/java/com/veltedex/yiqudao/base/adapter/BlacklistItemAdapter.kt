/*
 * Binds blocked-user entries into rows, each showing the avatar loaded with Glide from
 * imageBaseUrl plus dUserHeadImage, and the user's dUserName.
 */
package com.veltedex.yiqudao.base.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.veltedex.yiqudao.R
import com.veltedex.yiqudao.entity.BlackListEntity

import com.bumptech.glide.Glide

class BlacklistItemAdapter(data: MutableList<BlackListEntity.DataBean.BlackListBean>? = null) :
    BaseQuickAdapter<BlackListEntity.DataBean.BlackListBean, BaseViewHolder>(
        R.layout.adapter_blacklist,
        data
    ) {

    /**
     * Set this before the rows bind; a row keeps the URL it was bound with until it is bound
     * again.
     */
    var imageBaseUrl: String = ""

    init {
        setAnimationWithDefault(BaseQuickAdapter.AnimationType.AlphaIn)
    }

    override fun convert(holder: BaseViewHolder, item: BlackListEntity.DataBean.BlackListBean) {
        // The placeholder also serves as the error image, so a failed load leaves the same default
        // avatar.
        Glide.with(context)
            .load(imageBaseUrl + item.dUserHeadImage)
            .placeholder(R.mipmap.placeholder)
            .error(R.mipmap.placeholder)
            .into(holder.getView<ImageView>(R.id.item_blacklist_avatar))
        holder.setText(R.id.item_blacklist_name, item.dUserName)


    }

}
