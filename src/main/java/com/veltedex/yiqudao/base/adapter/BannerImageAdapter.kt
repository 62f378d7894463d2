/*
 * Feeds a banner pager with BannerInfoBean items. Each page is bound by NetViewHolder, which crops
 * the image to fill ivBanner and loads it with Glide. onBind only forwards to the holder.
 * createViewHolder passes the adapter's visitPath to each holder so relative image paths can be
 * prefixed.
 */
package com.veltedex.yiqudao.base.adapter

import android.view.View
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView

import com.veltedex.yiqudao.R
import com.veltedex.yiqudao.entity.BannerEntity
import com.zhpan.bannerview.BaseBannerAdapter
import com.zhpan.bannerview.BaseViewHolder

import com.bumptech.glide.Glide

class BannerImageAdapter(var visitPath: String = "http://oss-cn-hangzhou.aliyuncs.com/upload/") :
    BaseBannerAdapter<BannerEntity.DataBean.BannerInfoBean, BaseViewHolder<BannerEntity.DataBean.BannerInfoBean>>() {
    override fun getLayoutId(viewType: Int): Int {
        return R.layout.adapter_main_banner
    }

    override fun onBind(
        holder: BaseViewHolder<BannerEntity.DataBean.BannerInfoBean>,
        data: BannerEntity.DataBean.BannerInfoBean?,
        position: Int,
        pageSize: Int,
    ) {
        holder.bindData(data, position, pageSize)
    }

    /**
     * Each holder receives the visitPath string when it is created, so a later change to the
     * adapter's visitPath does not reach holders already built.
     */
    override fun createViewHolder(itemView: View, viewType: Int): BaseViewHolder<BannerEntity.DataBean.BannerInfoBean> =
        NetViewHolder(itemView, visitPath)


    class NetViewHolder(itemView: View, var visitPath: String) :
        BaseViewHolder<BannerEntity.DataBean.BannerInfoBean>(itemView) {
        override fun bindData(data: BannerEntity.DataBean.BannerInfoBean?, position: Int, pageSize: Int) {
            val imageView = findView<AppCompatImageView>(R.id.ivBanner)
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            // An image value that contains "http" anywhere is loaded as is. Any other value is
            // appended to visitPath, so "a.jpg" becomes visitPath + "a.jpg".
            Glide.with(imageView)
                .load(
                    if (data?.image?.contains("http")!!) data?.image else visitPath + data?.image
                )
                .placeholder(R.mipmap.banner_placeholder).into(imageView)
        }
    }
}
