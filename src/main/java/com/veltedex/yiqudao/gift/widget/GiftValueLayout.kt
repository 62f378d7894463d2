/*
 * Counter control for how many of a gift to send, with minus and plus buttons and a number field,
 * all kept in giftValue within minValue..maxValue (1 to 99 by default). The buttons step giftValue
 * and write it into the field. The field's watcher then reads every change back, so button presses
 * and setNumber also pass through it. That watcher replaces out-of-range or non-numeric text with
 * a bound and keeps giftValue in step with the field.
 */
package com.veltedex.yiqudao.gift.widget

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.veltedex.yiqudao.R

class GiftValueLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    var maxValue = 99
    var minValue = 1
    var giftValue: Int = 1

    init {
        val valueView = View.inflate(context, R.layout.gift_value_layout, this)
        valueView.findViewById<TextView>(R.id.gift_value_sub).setOnClickListener(object : OnClickListener {
            override fun onClick(view: View?) {
                // At the floor the step is undone, e.g. 1 - 1 = 0 is clamped back to 1.
                giftValue--
                if (giftValue < minValue) giftValue = minValue
                findViewById<EditText>(R.id.gift_value_number).setText(giftValue.toString())
            }
        })
        valueView.findViewById<TextView>(R.id.gift_value_add).setOnClickListener(object : OnClickListener {
            override fun onClick(view: View?) {
                giftValue++
                if (giftValue > maxValue) giftValue = maxValue
                valueView.findViewById<EditText>(R.id.gift_value_number).setText(giftValue.toString())
            }
        })
        // The decimal flag allows input such as "2.5", which the watcher truncates to 2.
        valueView.findViewById<EditText>(R.id.gift_value_number).inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        // Keeps the typed number within [minValue, maxValue]
        valueView.findViewById<EditText>(R.id.gift_value_number).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // A typed value in range becomes giftValue (a decimal one its whole part); one out
                // of range, however long, is clamped.
                val number = s?.toString()?.toDoubleOrNull()
                if (number != null) {
                    if (number < minValue) {
                        // setText inside onTextChanged fires the watcher again with in-range text,
                        // which ends in the else branch. For example, "150" becomes "99" and
                        // giftValue 99.
                        valueView.findViewById<EditText>(R.id.gift_value_number).setText(minValue.toString())
                        giftValue = minValue
                    } else if (number > maxValue) {
                        valueView.findViewById<EditText>(R.id.gift_value_number).setText(maxValue.toString())
                        giftValue = maxValue
                    } else {
                        // Truncates toward zero, e.g. 3.9 becomes 3.
                        giftValue = number.toInt()
                    }
                } else {
                    // Clearing the field (or leaving no number in it, such as a lone ".") puts the
                    // minimum back right away, so the field is never left empty.
                    valueView.findViewById<EditText>(R.id.gift_value_number).setText(minValue.toString())
                    giftValue = minValue
                }
            }

            override fun afterTextChanged(editable: Editable?) {
            }

        })
    }

    fun setNumber(number: Int) {
        giftValue = number
        // setText runs the watcher, so an out-of-range argument is clamped there, e.g.
        // setNumber(0) ends as 1.
        findViewById<EditText>(R.id.gift_value_number).setText(giftValue.toString())
    }
}
