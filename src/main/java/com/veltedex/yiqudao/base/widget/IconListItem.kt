/*
 * Settings-style row that inflates an icon, a title and a trailing arrow, then fills them from the
 * ili_icon, ili_label and ili_show_arrow attributes.
 */
package com.veltedex.yiqudao.base.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout

import com.veltedex.yiqudao.R

/**
 * Both attrs and the layout are required.
 */
class IconListItem @JvmOverloads constructor(context: Context, attrs: AttributeSet) :
    ConstraintLayout(context, attrs) {
    lateinit var iconView: AppCompatImageView
    lateinit var titleView: AppCompatTextView
    lateinit var tailView: AppCompatImageView

    init {
        LayoutInflater.from(context).inflate(R.layout.widget_icon_list_item, this)
        // Each id must exist in the inflated layout: a missing one makes findViewById return null,
        // which fails the non-null assignment.
        iconView = findViewById(R.id.icon)
        titleView = findViewById(R.id.title)
        tailView = findViewById(R.id.tail)
        context.obtainStyledAttributes(attrs, R.styleable.IconListItem).apply {
            // An absent icon or label yields null, clearing the image or text; the arrow shows
            // unless ili_show_arrow is false.
            val iconSrc = getDrawable(R.styleable.IconListItem_ili_icon)
            val title = getString(R.styleable.IconListItem_ili_label)
            val arrowVisible = getBoolean(R.styleable.IconListItem_ili_show_arrow, true)

            iconView.setImageDrawable(iconSrc)
            titleView.text = title
            tailView.visibility = if (!arrowVisible) View.GONE else View.VISIBLE

            // The TypedArray must be recycled once it has been read.
            recycle()
        }
    }
}
