/*
 * Binds each friend entry to an item_my_friend row with avatar, name and autograph. The
 * send-message button hands the row's item to the listener set through setClickListener.
 * imageBaseUrl is prefixed to headImage for every avatar load, so it must be set before rows are
 * bound.
 */
package com.veltedex.yiqudao.base.adapter

import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.veltedex.yiqudao.R
import com.veltedex.yiqudao.entity.ListUserEntity
import com.bumptech.glide.Glide

class MyFriendItemAdapter(
    data: MutableList<ListUserEntity.Data.UserList>? = null
) : BaseQuickAdapter<ListUserEntity.Data.UserList, BaseViewHolder>(R.layout.item_my_friend, data) {

    init {
        setAnimationWithDefault(BaseQuickAdapter.AnimationType.AlphaIn)
    }

    var imageBaseUrl: String = ""
    /**
     * Lateinit with no default, so setClickListener has to run before the first send-message tap
     * or the click fails.
     */
    private lateinit var listener: (ListUserEntity.Data.UserList) -> Unit

    fun setClickListener(listener: (ListUserEntity.Data.UserList) -> Unit) {
        this.listener = listener
    }

    override fun convert(holder: BaseViewHolder, item: ListUserEntity.Data.UserList) {
        val detailImg = holder.getView<ImageView>(R.id.my_friend_item_iv_img)
        Glide.with(context).load(imageBaseUrl + item.headImage).placeholder(R.mipmap.default_user_bg).error(R.mipmap.default_user_bg).into(detailImg)
        holder.setText(R.id.my_friend_item_name, item.userName)
        holder.setText(R.id.my_friend_item_desc, item.autograph)
        // Each bind attaches a new click listener capturing the current item, so a recycled row
        // never reports its previous entry.
        holder.getView<AppCompatTextView>(R.id.my_friend_item_send_msg).setOnClickListener { listener(item) }
    }

}
