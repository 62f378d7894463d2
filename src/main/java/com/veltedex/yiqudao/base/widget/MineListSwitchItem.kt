/*
 * Builds a row with a title, a leading icon and a trailing image that acts as a switch, all
 * inflated into this layout and set from XML attributes. The caller changes how the switch looks
 * with setDrawable and reacts to taps through setSwitchListener; the row keeps no on/off state of
 * its own.
 */
package com.veltedex.yiqudao.base.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.veltedex.yiqudao.R

class MineListSwitchItem(context: Context, attributeSet: AttributeSet?) : ConstraintLayout(context, attributeSet) {
    lateinit var tailSwitch: AppCompatImageView
    lateinit var title: AppCompatTextView

    init {
        LayoutInflater.from(context).inflate(R.layout.widget_mine_list_sw_item, this)

        tailSwitch = findViewById(R.id.tail_switch)
        title = findViewById(R.id.title)

        val typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.MineListSwitchItem)
        val titleText = typedArray.getString(R.styleable.MineListSwitchItem_msi_title)
        val drawableLeft = typedArray.getDrawable(R.styleable.MineListSwitchItem_msi_icon)
        val drawableRight = typedArray.getDrawable(R.styleable.MineListSwitchItem_msi_bg_switch)


        // The msi_bg_switch drawable becomes the background, so an image later passed to
        // setDrawable is drawn over it rather than replacing it.
        tailSwitch.background = drawableRight
        title.text = titleText
        title.setCompoundDrawablesRelativeWithIntrinsicBounds(drawableLeft, null, null, null)

        typedArray.recycle()
    }

    fun setDrawable(icon: Int) {
        tailSwitch.setImageResource(icon)
    }

    fun setSwitchListener(onClickListener: OnClickListener) {
        tailSwitch.setOnClickListener(onClickListener)
    }

}
