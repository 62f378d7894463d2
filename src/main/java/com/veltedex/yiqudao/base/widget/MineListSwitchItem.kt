package com.veltedex.yiqudao.base.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.veltedex.yiqudao.R

/**
 * Title row with a tappable tail image, used as a hand-drawn switch, instead of a real switch
 * widget.
 */
class MineListSwitchItem(context: Context, attributeSet: AttributeSet?) : ConstraintLayout(context, attributeSet) {
    lateinit var tailSwitch: AppCompatImageView
    lateinit var title: AppCompatTextView

    init {
        LayoutInflater.from(context).inflate(R.layout.widget_mine_list_sw_item, this)

        tailSwitch = findViewById(R.id.tail_switch)
        title = findViewById(R.id.title)

        // Indices are positions in the MineListSwitchItem styleable. Index 0 is the tail drawable
        // and index 1 the start icon.
        val typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.MineListSwitchItem)
        val titleText = typedArray.getString(3)
        val drawableLeft = typedArray.getDrawable(1)
        val drawableRight = typedArray.getDrawable(0)


        // The XML drawable becomes the background, so setDrawable's image is layered on top of it
        // rather than replacing it.
        tailSwitch.background = drawableRight
        title.text = titleText
        title.setCompoundDrawablesRelativeWithIntrinsicBounds(drawableLeft, null, null, null)

        typedArray.recycle()
    }

    fun setDrawable(icon: Int) {
        tailSwitch.setImageResource(icon)
    }

    /**
     * Only the tail image is clickable through this listener, not the whole row.
     */
    fun setSwitchListener(onClickListener: OnClickListener) {
        tailSwitch.setOnClickListener(onClickListener)
    }

}
