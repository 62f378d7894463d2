/*
 * Lists voice messages, picking a length icon from talkSecond and showing a lock when applyStatus
 * is 0. Only one row animates at a time, and playingPosition holds that row's layout position.
 * setPlayingPosition and clearPlayingPosition store a new value and rebind every row, so the old
 * row stops and the new one starts.
 */
package com.veltedex.yiqudao.base.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.veltedex.yiqudao.R
import com.veltedex.yiqudao.base.widget.VoiceImageView
import com.veltedex.yiqudao.entity.GreetEntity

class VoiceAdapter(data: MutableList<GreetEntity.DataBean.UserTalkListBean>? = null)
: BaseQuickAdapter<GreetEntity.DataBean.UserTalkListBean, BaseViewHolder>(R.layout.item_voice, data) {

    var audioUrl = ""
    private var playingPosition = -1

    override fun convert(holder: BaseViewHolder, item: GreetEntity.DataBean.UserTalkListBean) {
        when {
            // Under 4 seconds picks voice1, under 8 picks voice2, and anything else picks voice3.
            // For example, 6 gives voice2 and 8 gives voice3.
            item.talkSecond < 4 -> holder.setImageResource(R.id.item_voice_iv_voice, R.mipmap.ic_me_msg_voice1)
            item.talkSecond < 8 -> holder.setImageResource(R.id.item_voice_iv_voice, R.mipmap.ic_me_msg_voice2)
            else -> holder.setImageResource(R.id.item_voice_iv_voice, R.mipmap.ic_me_msg_voice3)
        }
        val imageView = holder.getView<VoiceImageView>(R.id.item_voice_vig_voice)
        if (playingPosition == holder.layoutPosition) {
            imageView.startAnimation()
        } else {
            imageView.stopAnimation()
        }
        holder.setVisible(R.id.item_voice_ll_lock, item.applyStatus == 0)
        holder.setText(R.id.item_voice_tv_second, item.talkSecond.toString() + "''")
    }

    fun setPlayingPosition(position: Int) {
        playingPosition = position
        notifyDataSetChanged()
    }

    fun clearPlayingPosition() {
        playingPosition = -1
        notifyDataSetChanged()
    }
}
