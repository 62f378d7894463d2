/*
 * Check-in tile that inflates its layout and exposes setters for the day label and bonus text.
 */
package com.veltedex.yiqudao.base.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout

import com.veltedex.yiqudao.R

class LargeCheckInWidget @JvmOverloads constructor(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs) {

    lateinit var mBonus: AppCompatTextView
    lateinit var mDay: AppCompatTextView

    init {
        LayoutInflater.from(context).inflate(R.layout.widget_large_checkin, this)
        val background = findViewById<AppCompatImageView>(R.id.check_in_item_background)
        // Both text views must exist in widget_large_checkin; a missing id fails the non-null
        // assignment here.
        mDay = findViewById(R.id.check_in_item_day)
        mBonus = findViewById(R.id.check_in_item_bonus)
    }


    /**
     * Bonus and day are plain strings shown as given, with no formatting.
     */
    fun setBonus(bonus: String) {
        mBonus.text = bonus

    }

    fun setDay(day: String) {
        mDay.text = day

    }
}
