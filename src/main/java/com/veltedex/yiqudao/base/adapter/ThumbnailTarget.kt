package com.veltedex.yiqudao.base.adapter

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import unnamed.Transition
import unnamed.wh

/**
 * The view parameter goes unused; all drawing uses the field b that belongs to the base class.
 */
class ThumbnailTarget(
    view: AppCompatImageView,
    target: View
) : wh<AppCompatImageView, Bitmap>(target) {
    override fun d(drawable: Drawable?) {
        b.setImageDrawable(drawable)
    }

    override fun l(drawable: Drawable?) {
        b.setImageDrawable(drawable)
    }

    override fun b(
        resource: Bitmap,
        transition: Transition<in Bitmap>?
    ) {
        // Sets the loaded bitmap directly on the view, without any transition.
        b.setImageBitmap(resource)
    }

}
