/*
 * Binds report-type items to grid cells. The cell at selectedPosition is drawn with the brand text
 * color and the selected background, and every other cell with the title color and the plain
 * background.
 */
package com.veltedex.yiqudao.view.main.mine.report

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.veltedex.yiqudao.R
import com.veltedex.yiqudao.entity.ReportEmpty
import unnamed.ColorResolver

class ReportSelectItemAdapter(data: MutableList<ReportEmpty.DataBean.ReportListBean>? = null) :
    BaseQuickAdapter<ReportEmpty.DataBean.ReportListBean, BaseViewHolder>(
        R.layout.view_report_item, data
    ) {
    /**
     * Starts at 0, so the first loaded item is highlighted by default. Changing it needs a rebind
     * of the old and new cells, because convert only compares it with each holder's position at
     * bind time.
     */
    var selectedPosition = 0

    init {
        setAnimationWithDefault(BaseQuickAdapter.AnimationType.AlphaIn)
    }

    override fun convert(holder: BaseViewHolder, item: ReportEmpty.DataBean.ReportListBean) {
        holder.setText(R.id.select_tx, item.content)

        if (holder.layoutPosition == selectedPosition) {
            holder.setTextColor(R.id.select_tx, ColorResolver.getColor(R.color.colorBrand))

            holder.itemView.setBackgroundResource(R.drawable.selected_view_report_bkg)
        } else {
            holder.setTextColor(R.id.select_tx, ColorResolver.getColor(R.color.color_title))

            holder.itemView.setBackgroundResource(R.drawable.un_selected_view_report_bkg)
        }
    }
}
