/*
 * Binds explanation entries into rows with a title, an explanation text and an image. item.image
 * is used as a drawable resource id through setImageResource, and unlike several other adapters
 * here no item animation is set.
 */
package com.veltedex.yiqudao.base.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.veltedex.yiqudao.R
import com.veltedex.yiqudao.entity.MockExplainEntity

class ExplainAdapter(data: MutableList<MockExplainEntity>? = null) :
    BaseQuickAdapter<MockExplainEntity, BaseViewHolder>(R.layout.adapter_explain, data) {
    override fun convert(holder: BaseViewHolder, item: MockExplainEntity) {
        holder.setText(R.id.item_settle_recharge_text, item.title)
        holder.setText(R.id.item_settle_recharge_explain, item.explain)
        holder.setImageResource(R.id.item_settle_recharge_image, item.image)
    }

}
