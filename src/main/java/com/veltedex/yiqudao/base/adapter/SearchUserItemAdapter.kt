/*
 * Binds each searched user to a row: Glide loads the avatar from imagePrefix joined with the
 * user's headImage, and the name and autograph fill the two text labels.
 */
package com.veltedex.yiqudao.base.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.veltedex.yiqudao.R
import com.veltedex.yiqudao.entity.ListUserEntity
import com.bumptech.glide.Glide

class SearchUserItemAdapter(data: MutableList<ListUserEntity.Data.UserList>? = null)
    : BaseQuickAdapter<ListUserEntity.Data.UserList, BaseViewHolder>(R.layout.item_user_search, data) {

    /**
     * Set this before rows are bound, because it is prepended to every headImage. Rows bound while
     * it is still empty load headImage on its own.
     */
    var imagePrefix: String = ""

    init {
        setAnimationWithDefault(AnimationType.AlphaIn)
    }


    override fun convert(holder: BaseViewHolder, item: ListUserEntity.Data.UserList) {
        Glide.with(context)
                .load(imagePrefix + item.headImage)
                .placeholder(R.mipmap.ic_default_image)
                .error(R.mipmap.ic_default_image)
                .into(holder.getView<ImageView>(R.id.item_user_search_iv_icon))

        holder.setText(R.id.item_user_search_tv_name, item.userName)
        holder.setText(R.id.item_user_search_tv_introduce, item.autograph)
    }
}
