package com.veltedex.yiqudao.base.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.veltedex.yiqudao.entity.MenuEntity
import io.rong.imlib.R

class MenuListItemAdapter(data: MutableList<MenuEntity.DataBean.MenuListBean>? = null) :
    BaseQuickAdapter<MenuEntity.DataBean.MenuListBean, BaseViewHolder>(
        com.veltedex.yiqudao.R.layout.item_menu,
        data
    ) {
    override fun convert(
        holder: BaseViewHolder,
        item: MenuEntity.DataBean.MenuListBean
    ) {
        // The view id comes from the io.rong.imlib R class imported above, while the layout comes
        // from the app's own R class.
        holder.setText(R.id.title,item.menuName)

    }
}
