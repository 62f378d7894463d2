/*
 * Inflates a check-in cell and keeps references to its day and bonus text views, which callers
 * fill through setDay and setBonus. No XML attributes are read, so both views show whatever the
 * layout defines until a setter runs.
 */
package com.veltedex.yiqudao.base.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.veltedex.yiqudao.R

class NormalCheckInWidget(context: Context, attributeSet: AttributeSet)
    : ConstraintLayout(context, attributeSet) {
    lateinit var mDay: AppCompatTextView
    lateinit var mBonus: AppCompatTextView

    init {
        LayoutInflater.from(context).inflate(R.layout.widget_normal_checkin, this)

        val bg = findViewById<AppCompatImageView>(R.id.check_in_item_background)
        mDay = findViewById(R.id.check_in_item_day)
        mBonus = findViewById(R.id.check_in_item_bonus)
    }

    fun setBonus(bonus: String) {
        this.mBonus.text = bonus
    }

    fun setDay(day: String) {
        this.mDay.text = day
    }
}
