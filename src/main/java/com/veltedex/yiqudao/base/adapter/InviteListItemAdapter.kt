/*
 * Binds one invited-user record per row: Glide loads the avatar from imageBaseUrl plus headImage,
 * then the name, numeric user id, a "+" reward amount and a gender chip are set. imageBaseUrl is
 * read on every bind and is expected to be assigned before items appear.
 */
package com.veltedex.yiqudao.base.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.veltedex.yiqudao.R
import com.veltedex.yiqudao.entity.MockUserEntity
import com.bumptech.glide.Glide

class InviteListItemAdapter(
    data: MutableList<MockUserEntity.DataBean.InviteListBean>? = null
) : BaseQuickAdapter<MockUserEntity.DataBean.InviteListBean, BaseViewHolder>(
    R.layout.item_invite,
    data
) {
    var imageBaseUrl: String = ""

    init {
        this.setAnimationWithDefault(BaseQuickAdapter.AnimationType.AlphaIn)
    }

    override fun convert(
        holder: BaseViewHolder,
        item: MockUserEntity.DataBean.InviteListBean
    ) {
        Glide.with(context)
            .load("${imageBaseUrl}${item.headImage}")
            .placeholder(R.mipmap.nothing) // 占位图
            .error(R.mipmap.nothing) // 错误图
            .into(holder.getView<ImageView>(R.id.inviteAvatar))
        holder.setText(R.id.inviteUserName, item.userName)
        // An empty diamondsNum is shown as "+0"; any other value is shown as given, so "15"
        // becomes "+15".
        holder.setText(
            R.id.money,
            "+${if (item.diamondsNum == "") "0" else item.diamondsNum}"
        )
        holder.setText(R.id.userId, item.userId.toString())
        // sex 1 selects the boy chip and 0 the girl chip; no other value changes the gender views.
        when (item.sex) {
            1 -> {
                holder.setBackgroundResource(R.id.gender, R.drawable.bg_boy_separate)
                holder.setImageResource(R.id.genderIcon, R.mipmap.ic_boy)
                holder.setText(R.id.genderString, R.string.boy)
            }

            0 -> {
                holder.setBackgroundResource(R.id.gender, R.drawable.bg_girl_separate)
                holder.setImageResource(R.id.genderIcon, R.mipmap.ic_girl)
                holder.setText(R.id.genderString, R.string.girl)
            }
        }
    }
}
