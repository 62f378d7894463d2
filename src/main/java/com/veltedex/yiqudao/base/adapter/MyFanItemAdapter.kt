/*
 * Binds one follower record per row: Glide loads the avatar from imageBaseUrl plus headImage, with
 * the nothing mipmap as placeholder and error image, then the name and signature text are set.
 * imageBaseUrl is read on every bind, so it is expected to be assigned before items appear.
 */
package com.veltedex.yiqudao.base.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.veltedex.yiqudao.R
import com.veltedex.yiqudao.entity.ListUserEntity
import com.bumptech.glide.Glide

class MyFanItemAdapter(
    data: MutableList<ListUserEntity.Data.UserList>? = null
) : BaseQuickAdapter<ListUserEntity.Data.UserList, BaseViewHolder>(
    R.layout.item_my_fan,
    data
) {
    var imageBaseUrl: String = ""

    init {
        this.setAnimationWithDefault(BaseQuickAdapter.AnimationType.AlphaIn)
    }

    override fun convert(
        holder: BaseViewHolder,
        item: ListUserEntity.Data.UserList
    ) {
        Glide.with(this.context)
            .load("${imageBaseUrl}${item.headImage}")
            .placeholder(R.mipmap.nothing) // 占位图
            .error(R.mipmap.nothing) // 错误图
            .into(holder.getView<ImageView>(R.id.fanAvatar))
        holder.setText(R.id.fanUserName, item.userName)
        holder.setText(R.id.fanSignature, item.autograph)
    }
}
