/*
 * Binds greeting entries whose content is an image path, loading each into the row's image view
 * from baseUrl plus content. A decoration view is shown on entries whose applyStatus is 0.
 */
package com.veltedex.yiqudao.base.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.veltedex.yiqudao.R
import com.veltedex.yiqudao.entity.GreetEntity
import com.bumptech.glide.Glide

class PictureAdapter(
    data: MutableList<GreetEntity.DataBean.UserTalkListBean>? = null
) : BaseQuickAdapter<GreetEntity.DataBean.UserTalkListBean, BaseViewHolder>(R.layout.item_picture, data) {

    var baseUrl: String = ""

    override fun convert(holder: BaseViewHolder, item: GreetEntity.DataBean.UserTalkListBean) {
        // Only applyStatus 0 shows the decoration; any other value hides it.
        holder.setVisible(R.id.picture_decoration, item.applyStatus == 0)
        Glide.with(context).load(baseUrl + item.content).placeholder(R.mipmap.default_user_bg).error(R.mipmap.default_user_bg).into(holder.getView<ImageView>(R.id.image_view))
    }

}
