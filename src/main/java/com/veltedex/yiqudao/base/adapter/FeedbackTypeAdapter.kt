/*
 * Lists report or feedback options and highlights one of them by comparing each row's
 * layoutPosition with selectedPosition.
 */
package com.veltedex.yiqudao.base.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.veltedex.yiqudao.R
import com.veltedex.yiqudao.entity.OptionEntity

import unnamed.ColorResolver

/**
 * @Desc: 反馈栏适配器
 */
class FeedbackTypeAdapter(data: MutableList<OptionEntity.DataBean.ReportListBean>? = null) :
    BaseQuickAdapter<OptionEntity.DataBean.ReportListBean, BaseViewHolder>(
        R.layout.adapter_feedback_type,
        data
    ) {

    /**
     * This starts at 0, so the first option shows as selected. The adapter only reads it, so code
     * that changes it must also refresh the old and new rows for the highlight to move.
     */
    var selectedPosition = 0

    init {
        setAnimationWithDefault(BaseQuickAdapter.AnimationType.AlphaIn)
    }

    override fun convert(holder: BaseViewHolder, item: OptionEntity.DataBean.ReportListBean) {
        holder.setText(R.id.item_feedback_type_text, item.content)

        // Both branches set the background and the text color, so a recycled row never keeps the
        // gold look from another position. For example, with selectedPosition 2 only row 2 has the
        // gold background and gold text, and the others show white text on gray.
        if (holder.layoutPosition == selectedPosition) {
            holder.itemView.setBackgroundResource(R.drawable.background_gold_type)
            holder.setTextColor(R.id.item_feedback_type_text, ColorResolver.getColor(R.color.kept_gold))
        } else {
            holder.itemView.setBackgroundResource(R.drawable.background_gray_type)
            holder.setTextColor(R.id.item_feedback_type_text, ColorResolver.getColor(R.color.white))
        }
    }
}
