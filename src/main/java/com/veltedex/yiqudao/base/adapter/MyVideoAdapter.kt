/*
 * Shows the user's files as a three-column grid of square thumbnails. Every bind resizes the cell
 * from the screen width, so all cells stay equal without fixed sizes in the layout. Each thumbnail
 * is loaded as a bitmap from baseUrl plus filePath, and baseUrl must be set beforehand. Entries
 * with an empty path get the default image instead of a request.
 */
package com.veltedex.yiqudao.base.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.makeramen.roundedimageview.RoundedImageView
import com.veltedex.yiqudao.R
import com.veltedex.yiqudao.entity.MineFileEntity
import unnamed.DensityUtils
import com.bumptech.glide.Glide
import unnamed.ScreenUtils

class MyVideoAdapter(
    data: MutableList<MineFileEntity.DataBean.FileListBean>? = null
) : BaseQuickAdapter<MineFileEntity.DataBean.FileListBean, BaseViewHolder>(R.layout.item_mine_video, data) {

    init {
        setAnimationWithDefault(BaseQuickAdapter.AnimationType.AlphaIn)
    }

    var baseUrl: String = ""

    override fun convert(holder: BaseViewHolder, item: MineFileEntity.DataBean.FileListBean) {
        val itemView = holder.itemView
        val layoutParams = itemView.getLayoutParams()
        // Square cell: screen width minus side margins and spacing, split into three columns
        val width = (ScreenUtils.getScreenWidth() - context.getResources().getDimension(R.dimen.title_margin_lr).toInt() * 2 - DensityUtils.dp2px(4f) * 2) / 3
        // Worked example: a 1080 px wide screen, a 30 px margin and 4 dp = 12 px give (1080 - 60 -
        // 24) / 3 = 332 px per side. Integer division drops any remainder.
        layoutParams.height = width
        layoutParams.width = width
        itemView.setLayoutParams(layoutParams)
        val bg = holder.getView<RoundedImageView>(R.id.mine_video_item_bg)
        // An empty filePath loads nothing; the cell is cleared to the placeholder instead.
        if(item.filePath.length > 0){
            Glide.with(context).asBitmap().load(baseUrl + item.filePath).placeholder(R.mipmap.default_user_bg).error(R.mipmap.default_user_bg).into(bg)
        } else {
            // Clearing cancels a load still pending on this recycled view, so an earlier item's
            // bitmap cannot arrive later and replace the placeholder set next.
            Glide.with(context).clear(bg)
            bg.setImageResource(R.mipmap.default_user_bg)
        }
    }

}
