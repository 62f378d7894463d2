/*
 * Binds each video to a JzvdStdTikTok player. The stream URL, urlPrefix plus filePath, is routed
 * through the proxy from App.getProxy and set to loop. Glide loads the poster directly, adding "?"
 * and urlQuery only when urlQuery is non-empty.
 */
package com.veltedex.yiqudao.base.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.veltedex.yiqudao.R
import com.veltedex.yiqudao.app.App
import com.veltedex.yiqudao.base.widget.JzvdStdTikTok
import com.veltedex.yiqudao.entity.SecretFileEmpty
import com.bumptech.glide.Glide
import cn.jzvd.JZDataSource

class VideoPlayAdapter(data: MutableList<SecretFileEmpty.DataBean.VideoListBean>? = null)
    : BaseQuickAdapter<SecretFileEmpty.DataBean.VideoListBean, BaseViewHolder>(R.layout.item_video_play, data) {

    var urlPrefix: String = ""
    var urlQuery: String = ""

    override fun convert(holder: BaseViewHolder, item: SecretFileEmpty.DataBean.VideoListBean) {
        val url = App.getProxy(context).getProxyUrl(urlPrefix + item.filePath)
        holder.getView<JzvdStdTikTok>(R.id.video_player).run {
            setUp(JZDataSource(url).apply {
                this.looping = true
            }, 0)
            // For example, prefix "a/", filePath "v.mp4" and urlQuery "x=1" give the poster URL
            // "a/v.mp4?x=1". An empty urlQuery gives "a/v.mp4".
            if (urlQuery == "") {
                Glide.with(this@VideoPlayAdapter.context)
                        .load(urlPrefix + item.filePath)
                        .into(posterImageView)
            } else {
                Glide.with(this@VideoPlayAdapter.context)
                        .load(urlPrefix + item.filePath + "?" + urlQuery)
                        .into(posterImageView)
            }
        }
    }
}
