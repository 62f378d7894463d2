/*
 * Binds recommended video entries to thumbnail rows, loading each image from a URL built from
 * baseUrl, the entry's filePath and urlParams. Both fields must be set before binding, since each
 * convert call reads them.
 */
package com.veltedex.yiqudao.base.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.veltedex.yiqudao.R
import com.veltedex.yiqudao.entity.VideoPlaceEntity
import com.bumptech.glide.Glide

class RecommendVideoAdapter(
    data: MutableList<VideoPlaceEntity.DataBean.ShowListBean>? = null
) : BaseQuickAdapter<VideoPlaceEntity.DataBean.ShowListBean, BaseViewHolder>(R.layout.item_video_recommend, data) {

    init {
        setAnimationWithDefault(BaseQuickAdapter.AnimationType.AlphaIn)
    }

    var baseUrl: String = ""
    var urlParams: String = ""

    override fun convert(holder: BaseViewHolder, item: VideoPlaceEntity.DataBean.ShowListBean) {
        // A "?" is always inserted, so with urlParams left empty the URL ends in a bare question
        // mark after the path.
        Glide.with(context).load(baseUrl + item.filePath + "?" + urlParams).placeholder(R.mipmap.default_user_bg).error(R.mipmap.default_user_bg)
            .into(holder.getView<ImageView>(R.id.recommend_video_icon))
    }

}
