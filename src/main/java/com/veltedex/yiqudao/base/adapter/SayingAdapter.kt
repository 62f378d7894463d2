/*
 * Binds greeting text entries, showing content as text and a decoration view when applyStatus is
 * 0.
 */
package com.veltedex.yiqudao.base.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.veltedex.yiqudao.R
import com.veltedex.yiqudao.entity.GreetEntity

class SayingAdapter(
    data: MutableList<GreetEntity.DataBean.UserTalkListBean>? = null
) : BaseQuickAdapter<GreetEntity.DataBean.UserTalkListBean, BaseViewHolder>(R.layout.item_saying, data) {

    override fun convert(holder: BaseViewHolder, item: GreetEntity.DataBean.UserTalkListBean) {
        holder.setText(R.id.saying_tv, item.content)
        // Any applyStatus other than 0 hides the decoration, so reused rows never keep it by
        // mistake.
        holder.setVisible(R.id.decoration, item.applyStatus == 0)
    }

}
