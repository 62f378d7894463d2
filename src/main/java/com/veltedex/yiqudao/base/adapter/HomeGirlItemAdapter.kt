/*
 * Binds one user record per grid cell. It sets a gender-specific age frame and icon, a Glide
 * avatar from imageBaseUrl plus headImage, the signature, name and an age built from birthyear, a
 * formatted chre line and a verify badge. Status comes from disturbFlag first and otherwise from
 * updateChatStatus, which forces offline when the "switch" flag is false; the same flag hides the
 * chre view.
 */
package com.veltedex.yiqudao.base.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.veltedex.yiqudao.R
import com.veltedex.yiqudao.entity.ListUserEntity
import unnamed.FeatureSwitchHelper
import com.bumptech.glide.Glide
import unnamed.TimeFormatter

class HomeGirlItemAdapter(
    data: MutableList<ListUserEntity.Data.UserList>? = null
) : BaseQuickAdapter<ListUserEntity.Data.UserList, BaseViewHolder>(R.layout.item_home_girl, data) {
    var imageBaseUrl: String = ""

    init {
        this.setAnimationWithDefault(BaseQuickAdapter.AnimationType.AlphaIn)
    }

    override fun convert(holder: BaseViewHolder, item: ListUserEntity.Data.UserList) {
        //设置头像底框
        if (item.sex == 1) {
            holder.setBackgroundResource(R.id.ageFrame, R.drawable.ic_girl_age_frame)
            holder.setImageResource(R.id.ageIcon, R.mipmap.ic_age_girl)
        } else {
            holder.setBackgroundResource(R.id.ageFrame, R.drawable.ic_boy_age_frame)
            holder.setImageResource(R.id.ageIcon, R.mipmap.ic_boy)
        }

        Glide.with(this.context)
            .load("$imageBaseUrl${item.headImage}")
            .placeholder(R.mipmap.nothing) // 占位图
            .error(R.mipmap.nothing) // 错误图
            .into(holder.getView<ImageView>(R.id.ivHead))

        //设置个性签名
        holder.setText(R.id.girlSignature, item.autograph)
        // 设置勿扰模式
        if (item.disturbFlag == 1) {
            // disturbFlag 1 shows the disturb text with the ready icon and skips updateChatStatus,
            // so the "switch" override does not apply to these rows.
            holder.setImageResource(R.id.ivStatus, R.drawable.ic_status_ready)
            holder.setText(R.id.tvStatus, R.string.status_disturb)
        } else {
            updateChatStatus(holder, item.chatStatus)
        }

        holder.setText(R.id.girlUserName, item.userName)
        holder.setText(R.id.ageView, TimeFormatter.convertAgeYear(item.birthyear.toString()))
        // The chre value fills the R.string.chre format string; the text is set even when the next
        // call hides the view.
        holder.setText(R.id.chre, context.getString(R.string.chre, item.chre))
        holder.setGone(
            R.id.chre,
            !FeatureSwitchHelper.getInstance().getBoolean("switch")
        )
        // The verify badge shows only when goddessFlag is exactly 1.
        holder.setGone(R.id.ivVerify, item.goddessFlag != 1)
    }


    /**
     * Sets icon and text from chatStatus (1 ready, 2 busy, anything else offline), then overwrites
     * both with offline if the "switch" flag is false, so the override must stay after the when.
     */
    fun updateChatStatus(holder: BaseViewHolder, chatStatus: Int) {
        when (chatStatus) {
            1 -> {
                holder.setImageResource(R.id.ivStatus, R.drawable.ic_status_ready)
                holder.setText(R.id.tvStatus, R.string.status_ready)
            }

            2 -> {
                holder.setImageResource(R.id.ivStatus, R.drawable.ic_status_busy)
                holder.setText(R.id.tvStatus, R.string.status_busy)
            }

            else -> {
                holder.setImageResource(R.id.ivStatus, R.drawable.ic_status_offline)
                holder.setText(R.id.tvStatus, R.string.status_offline)
            }
        }

        if (!FeatureSwitchHelper.getInstance().getBoolean("switch")) {
            holder.setImageResource(R.id.ivStatus, R.drawable.ic_status_offline)
            holder.setText(R.id.tvStatus, R.string.status_offline)
        }
    }
}
