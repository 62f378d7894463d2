/*
 * Shows a list of plain strings, each in a label whose background cycles among three shapes by
 * adapter position.
 */
package com.veltedex.yiqudao.base.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.veltedex.yiqudao.R

class LabelInformationItemAdapter(data : MutableList<String>? = null) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_label_information,data) {
    init {
        this.setAnimationWithDefault(BaseQuickAdapter.AnimationType.AlphaIn)
    }
    override fun convert(holder: BaseViewHolder, item: String) {
        with(holder) {
            setText(R.id.information, item)
            // Even positions get shape 2; odd positions divisible by 3 get shape 3, and the rest
            // get shape 1. For example, 0 gives 2, 1 gives 1, 3 gives 3, 5 gives 1 and 9 gives 3.
            when(this.adapterPosition % 2){
                0 -> itemView.setBackgroundResource(R.drawable.shape_label_information_2)
                else -> when (this.adapterPosition % 3) {
                    0 -> itemView.setBackgroundResource(R.drawable.shape_label_information_3)
                    else -> itemView.setBackgroundResource(R.drawable.shape_label_information_1)
                }
            }
        }
    }
}
