/*
 * Binds each menu entry to one row whose only content is the menuName text in R.id.title; the
 * adapter sets up no click handling and no animation.
 */
package com.veltedex.yiqudao.base.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.veltedex.yiqudao.R
import com.veltedex.yiqudao.entity.MenuEntity

class MenuListItemAdapter(data: MutableList<MenuEntity.DataBean.MenuListBean>? = null) :
    BaseQuickAdapter<MenuEntity.DataBean.MenuListBean, BaseViewHolder>(
        R.layout.item_menu,
        data
    ) {
    override fun convert(
        holder: BaseViewHolder,
        item: MenuEntity.DataBean.MenuListBean
    ) {
        holder.setText(R.id.title,item.menuName)

    }
}
