/*
 * Fills image cells for show-list items. Glide loads each one from urlPrefix, filePath, a '?' and
 * urlQuery, using the default image as the placeholder and on error.
 */
package com.veltedex.yiqudao.base.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.veltedex.yiqudao.R
import com.veltedex.yiqudao.entity.VideoPlaceEntity
import com.bumptech.glide.Glide

class VivaceVideoAdapter(data: MutableList<VideoPlaceEntity.DataBean.ShowListBean>? = null)
    : BaseQuickAdapter<VideoPlaceEntity.DataBean.ShowListBean, BaseViewHolder>(R.layout.item_vivace, data) {

    var urlPrefix = ""
    var urlQuery = ""

    init {
        setAnimationWithDefault(AnimationType.AlphaIn)
    }

    override fun convert(holder: BaseViewHolder, item: VideoPlaceEntity.DataBean.ShowListBean) {
        // The '?' is added whatever urlQuery holds. For example, prefix "a/", path "b.jpg" and
        // query "" load "a/b.jpg?".
        Glide.with(context)
                .load(urlPrefix + item.filePath + '?' + urlQuery)
                .placeholder(R.mipmap.ic_default_image)
                .error(R.mipmap.ic_default_image)
                .into(holder.getView<ImageView>(R.id.item_vivace_iv))
    }
}
