/*
 * Builds a list row by inflating its layout into itself, then fills a title, a leading icon, a
 * trailing text and a trailing dot from XML attributes. After construction, only the trailing dot
 * and text can change, through the setters; the title and icon keep their XML values.
 */
package com.veltedex.yiqudao.base.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.veltedex.yiqudao.R

class MineListItem(context: Context, attributeSet: AttributeSet) : ConstraintLayout(context, attributeSet) {
    private lateinit var title: AppCompatTextView
    private lateinit var tailText: AppCompatTextView
    private lateinit var tailPoint: View

    init {
        LayoutInflater.from(context).inflate(R.layout.widget_mine_list_item, this)

        title = findViewById(R.id.title)
        tailText = findViewById(R.id.tail_text)
        tailPoint = findViewById(R.id.tail_point)

        val typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.MineListItem)
        val titleText = typedArray.getString(R.styleable.MineListItem_mli_title)
        val tailTextText = typedArray.getString(R.styleable.MineListItem_mli_tail_text)
        val drawable = typedArray.getDrawable(R.styleable.MineListItem_mli_icon)
        // The int goes straight to View.visibility, so the attribute must hold one of View's
        // visibility constants; when it is absent the dot stays hidden.
        val visibility = typedArray.getInt(R.styleable.MineListItem_mli_point_visibility, View.GONE)

        tailPoint.visibility = visibility
        title.text = titleText
        tailText.text = tailTextText
        title.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null)

        typedArray.recycle()
    }

    /**
     * Expects a View visibility constant such as View.VISIBLE or View.GONE for the trailing dot.
     */
    fun setPoint(v: Int) {
        tailPoint.visibility = v
    }

    fun setTailText(@StringRes resId: Int) {
        tailText.setText(resId)
    }

    fun setTailText(text: String?) {
        tailText.text = text
    }
}
