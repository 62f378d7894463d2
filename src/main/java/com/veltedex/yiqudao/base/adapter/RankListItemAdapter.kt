/*
 * Binds ranking entries to rows showing avatar, rank number, name, sex icon and score. Sex 0 picks
 * the male resources and colour; any other value picks the female ones. The rank shown is derived
 * from the row's adapter position, not taken from the entry.
 */
package com.veltedex.yiqudao.base.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.veltedex.yiqudao.R
import com.veltedex.yiqudao.entity.RankEntity
import unnamed.ColorResolver
import com.bumptech.glide.Glide

class RankListItemAdapter(
    data: MutableList<RankEntity.DataBean.UserTopListBean>? = null,
    fragmentType: Int = 0
) : BaseQuickAdapter<RankEntity.DataBean.UserTopListBean, BaseViewHolder>(R.layout.item_rank_list, data) {

    init {
        setAnimationWithDefault(BaseQuickAdapter.AnimationType.AlphaIn)
    }

    override fun convert(holder: BaseViewHolder, item: RankEntity.DataBean.UserTopListBean) {
        // Both placeholder and error image follow the sex check, so a failed avatar still shows
        // the matching default; headImage is loaded with no base URL.
        Glide.with(context).load(item.headImage).placeholder(if (item.sex == 0) R.mipmap.default_boy else R.mipmap.default_girl).error(if (item.sex == 0) R.mipmap.default_boy else R.mipmap.default_girl)
            .into(holder.getView<ImageView>(R.id.rank_item_iv_img))
        // Position is offset by four, so adapter position 0 shows "4", position 1 shows "5", and
        // so on.
        holder.setText(R.id.rank_item_tv_index, (holder.adapterPosition + 4).toString())
        holder.setText(R.id.rank_item_name_tv, item.userName)
        val sexIcon = if (item.sex == 0) R.mipmap.male_icon else R.mipmap.female_icon
        // The same sex check sets the score colour, keeping icon and score tint consistent for
        // each entry.
        val color = if (item.sex == 0) R.color.color_29C5F6 else R.color.color_FF00FF
        holder.setImageResource(R.id.rank_item_iv_sex, sexIcon)
        holder.setText(R.id.rank_item_tv_score, item.topValue.toString())
        holder.setTextColor(R.id.rank_item_tv_score, ColorResolver.getColor(color))
    }

}
