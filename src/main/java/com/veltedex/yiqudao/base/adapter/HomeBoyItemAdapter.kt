/*
 * Binds one user record per list row: Glide loads the avatar from imageBaseUrl plus headImage,
 * then name, signature, an optional balance line and a status badge are set. The "switch" flag
 * from FeatureSwitchHelper both toggles the video icon and, when false, replaces the chatStatus
 * badge with offline. Whether the balance shows depends on the row's money value and on the
 * signed-in user's whitelistFlag.
 */
package com.veltedex.yiqudao.base.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.veltedex.yiqudao.R
import com.veltedex.yiqudao.entity.ListUserEntity
import com.veltedex.yiqudao.entity.UserEntity
import unnamed.FeatureSwitchHelper
import com.bumptech.glide.Glide
import unnamed.UserManager

class HomeBoyItemAdapter(
    data: MutableList<ListUserEntity.Data.UserList>? = null
) : BaseQuickAdapter<ListUserEntity.Data.UserList, BaseViewHolder>(R.layout.item_home_user, data) {
    /**
     * Prefix joined to each headImage path at bind time, so rows bound before it is set load only
     * the relative path.
     */
    var imageBaseUrl: String = ""

    init {
        this.setAnimationWithDefault(BaseQuickAdapter.AnimationType.AlphaIn)
    }

    override fun convert(holder: BaseViewHolder, item: ListUserEntity.Data.UserList) {
        holder.setVisible(
            R.id.videoIcon,
            FeatureSwitchHelper.getInstance().getBoolean("switch")
        )
        Glide.with(this.context)
            .load("$imageBaseUrl${item.headImage}")
            .placeholder(R.mipmap.nothing) // 占位图
            .error(R.mipmap.nothing) // 错误图
            .into(holder.getView<ImageView>(R.id.avatar))
        holder.setText(R.id.userName, item.userName)
        // Null or empty money hides the message view, so no balance line appears for that row.
        if (item.money.isNullOrEmpty()) {
            holder.setGone(R.id.message, true)
        } else {
            // 仅白名单用户显示剩余桔子
            val currentUserInfo: UserEntity.DataBean.UserInfoBean? =
                UserManager.instance.getUserInfo()
            // With no signed-in user info the left side is null, which is not 1, so nothing is
            // shown or set here.
            if (currentUserInfo?.whitelistFlag == 1) {
                holder.setVisible(R.id.message, true)
                holder.setText(R.id.message, "剩余${item.money}桔子")
            }
        }

        // 设置勿扰模式
        if (item.disturbFlag == 1) {
            holder.setBackgroundResource(R.id.status, R.drawable.status_ready)
            holder.setText(R.id.statusTip, R.string.status_disturb)
        } else {
            // chatStatus 1 gives ready and 2 gives busy; any other value, such as 0 or 3, falls
            // through to offline.
            when (item.chatStatus) {
                1 -> {
                    holder.setBackgroundResource(R.id.status, R.drawable.status_ready)
                    holder.setText(R.id.statusTip, R.string.status_ready)
                }

                2 -> {
                    holder.setBackgroundResource(R.id.status, R.drawable.status_busy)
                    holder.setText(R.id.statusTip, R.string.status_busy)
                }

                else -> {
                    holder.setBackgroundResource(R.id.status, R.drawable.status_offline)
                    holder.setText(R.id.statusTip, R.string.status_offline)
                }
            }
            // Runs after the when, so with the flag off every non-disturb row shows offline
            // whatever chatStatus says; rows with disturbFlag 1 never reach this check.
            if (!FeatureSwitchHelper.getInstance().getBoolean("switch")) {
                holder.setBackgroundResource(R.id.status, R.drawable.status_offline)
                holder.setText(R.id.statusTip, R.string.status_offline)
            }
        }
        holder.setText(R.id.signature, item.autograph)
    }
}
