/*
 * Feeds a banner pager with drawable resource ids instead of URLs. Each page's NetViewHolder crops
 * the image to fill ivBanner, rounds its corners and loads the id through Glide. onBind only
 * forwards to the holder's bindData.
 */
package com.veltedex.yiqudao.base.adapter

import android.os.Build
import android.view.View
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView

import com.veltedex.yiqudao.R
import com.zhpan.bannerview.BaseBannerAdapter
import com.zhpan.bannerview.BaseViewHolder

import unnamed.DensityUtils
import com.bumptech.glide.Glide
import unnamed.RoundedCornerHelper

class DrawableBannerImageAdapter : BaseBannerAdapter<Int, BaseViewHolder<Int>>() {
    override fun getLayoutId(viewType: Int): Int {
        return R.layout.adapter_main_banner
    }

    override fun onBind(
        holder: BaseViewHolder<Int>,
        data: Int?,
        position: Int,
        pageSize: Int,
    ) {
        holder.bindData(data, position, pageSize)
    }

    override fun createViewHolder(itemView: View, viewType: Int): BaseViewHolder<Int> =
        NetViewHolder(itemView)


    class NetViewHolder(itemView: View) : BaseViewHolder<Int>(itemView) {
        override fun bindData(data: Int?, position: Int, pageSize: Int) {
            val imageView = findView<AppCompatImageView>(R.id.ivBanner)


            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            // Corners are rounded only on API 21 and above, so older devices show square corners.
            // The radius is 7.5 passed through DensityUtils.dp2px.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                RoundedCornerHelper(imageView).setCornerRadius(DensityUtils.dp2px(7.5f))

            // Glide takes the Int as a resource id, so bundled images use the same loading and
            // placeholder path as the URL banner adapter.
            Glide.with(imageView)
                .load(data)
                .placeholder(R.mipmap.placeholder).into(imageView)
        }
    }
}
