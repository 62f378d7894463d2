/*
 * Binds each followed-user entry to an item_my_follow row, showing the avatar, the user name and
 * the autograph text. Glide loads the avatar from imageBaseUrl plus headImage. A tap on the follow
 * button passes that row's item to the listener. Set imageBaseUrl before rows bind, and call
 * setClickListener before any button can be tapped.
 */
package com.veltedex.yiqudao.base.adapter

import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.veltedex.yiqudao.R
import com.veltedex.yiqudao.entity.ListUserEntity
import com.bumptech.glide.Glide

class MyFollowItemAdapter(
    data: MutableList<ListUserEntity.Data.UserList>? = null
) : BaseQuickAdapter<ListUserEntity.Data.UserList, BaseViewHolder>(R.layout.item_my_follow, data) {

    init {
        setAnimationWithDefault(BaseQuickAdapter.AnimationType.AlphaIn)
    }

    var imageBaseUrl: String = ""
    /**
     * Must be assigned through setClickListener before any follow button is tapped, because
     * reading an unset lateinit property throws.
     */
    private lateinit var listener: (ListUserEntity.Data.UserList) -> Unit

    fun setClickListener(listener: (ListUserEntity.Data.UserList) -> Unit) {
        this.listener = listener
    }

    override fun convert(holder: BaseViewHolder, item: ListUserEntity.Data.UserList) {
        val detailImg = holder.getView<ImageView>(R.id.my_follow_item_iv_img)
        // The URL is plain concatenation, so an unset imageBaseUrl loads headImage as given; the
        // default user image shows while loading and on failure.
        Glide.with(context).load(imageBaseUrl + item.headImage).placeholder(R.mipmap.default_user_bg).error(R.mipmap.default_user_bg).into(detailImg)
        holder.setText(R.id.my_follow_item_name, item.userName)
        holder.setText(R.id.my_follow_item_desc, item.autograph)

        val followTv = holder.getView<AppCompatTextView>(R.id.my_follow_item_follow)
        followTv.setOnClickListener { listener(item) }
    }

}
