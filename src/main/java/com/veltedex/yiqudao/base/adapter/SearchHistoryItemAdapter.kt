/*
 * Shows past search terms, writing each string into the row's tag text view as it is.
 */
package com.veltedex.yiqudao.base.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.veltedex.yiqudao.R

class SearchHistoryItemAdapter(
    data: MutableList<String>? = null
) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_search_history, data) {

    init {
        setAnimationWithDefault(BaseQuickAdapter.AnimationType.AlphaIn)
    }

    /**
     * Each string is set as is; empty strings still produce a row, just with no text.
     */
    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tag_search_user, item)
    }

}
