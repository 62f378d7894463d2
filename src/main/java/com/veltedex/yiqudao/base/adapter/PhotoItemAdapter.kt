/*
 * Lists photo entries, loading each one as a bitmap from baseUrl plus filePath into the row's
 * image view. A hand-written Glide ViewTarget decides what the view shows at each request stage:
 * placeholder when loading starts, placeholder again when the request is cleared, and the bitmap
 * once ready. baseUrl must be set before binding, because it is read on every convert call.
 */
package com.veltedex.yiqudao.base.adapter

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import androidx.appcompat.widget.AppCompatImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.veltedex.yiqudao.R
import com.veltedex.yiqudao.entity.SecretFileEmpty
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.ViewTarget
import com.bumptech.glide.request.transition.Transition

class PhotoItemAdapter(
    data: MutableList<SecretFileEmpty.DataBean.PhotoListBean>? = null
) : BaseQuickAdapter<SecretFileEmpty.DataBean.PhotoListBean, BaseViewHolder>(R.layout.item_mine_photo_sub, data) {

    init {
        setAnimationWithDefault(BaseQuickAdapter.AnimationType.AlphaIn)
    }

    var baseUrl: String = ""

    override fun convert(holder: BaseViewHolder, item: SecretFileEmpty.DataBean.PhotoListBean) {
        val view = holder.getView<AppCompatImageView>(R.id.photo_item_image)
        // A custom target sets the drawables itself so the placeholder shows at start and on
        // clear, reusing the same view.
        Glide.with(context).asBitmap().load(baseUrl + item.filePath).placeholder(R.mipmap.default_user_bg).error(R.mipmap.default_user_bg).into(object : ViewTarget<AppCompatImageView, Bitmap>(view) {
            // Glide passes the drawable built from the placeholder resource, so a recycled view
            // shows the default image rather than the previous photo.
            override fun onLoadStarted(placeholder: Drawable?) {
                view.setImageDrawable(placeholder)
            }

            // Glide calls this when the request is released, such as when the view is given a new
            // request, so the old bitmap is not left on screen.
            override fun onLoadCleared(placeholder: Drawable?) {
                view.setImageDrawable(placeholder)
            }

            // The transition is ignored, so the bitmap appears at once without any fade.
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                view.setImageBitmap(resource)
            }
        })
    }

    fun onPositionChanged(currentPosition: Int) {
    }

}
