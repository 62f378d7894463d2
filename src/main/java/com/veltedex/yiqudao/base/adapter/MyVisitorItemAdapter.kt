/*
 * Binds each visitor entry to an item_my_visitor row, showing only avatar, name and autograph,
 * with no click handling. Avatars load from imageBaseUrl plus headImage, so that field has to be
 * set before binding.
 */
package com.veltedex.yiqudao.base.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.veltedex.yiqudao.R
import com.veltedex.yiqudao.entity.ListUserEntity
import com.bumptech.glide.Glide

class MyVisitorItemAdapter(
    data: MutableList<ListUserEntity.Data.UserList>? = null
) : BaseQuickAdapter<ListUserEntity.Data.UserList, BaseViewHolder>(R.layout.item_my_visitor, data) {

    init {
        setAnimationWithDefault(BaseQuickAdapter.AnimationType.AlphaIn)
    }

    var imageBaseUrl: String = ""

    override fun convert(holder: BaseViewHolder, item: ListUserEntity.Data.UserList) {
        val detailImg = holder.getView<ImageView>(R.id.my_visitor_item_iv_img)
        // The default user image covers both the time while loading and a failed load, including
        // when the joined URL is not valid.
        Glide.with(context).load(imageBaseUrl + item.headImage).placeholder(R.mipmap.default_user_bg).error(R.mipmap.default_user_bg).into(detailImg)
        holder.setText(R.id.my_visitor_item_name, item.userName)
        holder.setText(R.id.my_visitor_item_desc, item.autograph)
    }

}
