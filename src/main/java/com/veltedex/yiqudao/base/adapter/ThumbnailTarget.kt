package com.veltedex.yiqudao.base.adapter

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition

/**
 * The target parameter goes unused; all drawing uses the view field that belongs to the base class.
 */
class ThumbnailTarget(
    view: AppCompatImageView,
    target: View
) : CustomViewTarget<AppCompatImageView, Bitmap>(view) {
    override fun onLoadFailed(drawable: Drawable?) {
        view.setImageDrawable(drawable)
    }

    override fun onResourceCleared(drawable: Drawable?) {
        view.setImageDrawable(drawable)
    }

    override fun onResourceReady(
        resource: Bitmap,
        transition: Transition<in Bitmap>?
    ) {
        // Sets the loaded bitmap directly on the view, without any transition.
        view.setImageBitmap(resource)
    }

}
