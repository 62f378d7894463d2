/*
 * Builds a row with a title and a SwitchCompat, inflated into this layout, and takes the title and
 * the starting checked state from XML attributes. Callers change the state with toggleSwitch or
 * setChecked, or work on the public switchButton directly.
 */
package com.veltedex.yiqudao.base.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import com.veltedex.yiqudao.R

class SwitchListItem(context: Context, attributeSet: AttributeSet) : ConstraintLayout(context, attributeSet) {

    lateinit var title: AppCompatTextView
    lateinit var switchButton: SwitchCompat

    init {
        LayoutInflater.from(context).inflate(R.layout.widget_list_switch_item, this)

        title = findViewById(R.id.title)
        switchButton = findViewById(R.id.switch_button)

        val typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.SwitchListItem)
        val titleText = typedArray.getString(R.styleable.SwitchListItem_sli_title)
        // The switch starts unchecked when the attribute is missing.
        val status = typedArray.getBoolean(R.styleable.SwitchListItem_sli_checked, false)

        title.text = titleText
        switchButton.isChecked = status
        switchButton.setOnCheckedChangeListener { _, isChecked ->
            switchButton.isChecked = isChecked
        }

        typedArray.recycle()
    }

    /**
     * Both toggle and setChecked go through SwitchCompat, so the change listener set in init runs
     * whenever the state actually changes.
     */
    fun toggleSwitch() {
        switchButton.toggle()
    }

    fun setChecked(checked: Boolean) {
        switchButton.isChecked = checked
    }
}
