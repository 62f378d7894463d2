/*
 * Builds a settings row with a title, a trailing text and a trailing icon, inflated into this
 * layout and filled from XML attributes. The trailing text is private and can be reached only
 * through the setTailText overloads and getTailText, so callers can show a value and read it back.
 */
package com.veltedex.yiqudao.base.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.veltedex.yiqudao.R

class SystemSettingsListItem(context: Context, attributeSet: AttributeSet) : ConstraintLayout(context, attributeSet) {
    lateinit var title: AppCompatTextView
    private lateinit var tailText: AppCompatTextView
    lateinit var tailIcon: AppCompatImageView

    init {
        LayoutInflater.from(context).inflate(R.layout.widget_system_settings, this)

        title = findViewById(R.id.title)
        tailText = findViewById(R.id.tail_text)
        tailIcon = findViewById(R.id.tail)

        val typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.SystemSettingsListItem)
        val titleText = typedArray.getString(R.styleable.SystemSettingsListItem_ssl_title)
        val tailTextText = typedArray.getString(R.styleable.SystemSettingsListItem_ssl_tail_text)
        // The trailing icon is shown unless the attribute is set to false.
        val iconVisibility = typedArray.getBoolean(R.styleable.SystemSettingsListItem_ssl_with_tail_icon, true)

        title.text = titleText
        // An empty or missing attribute leaves the text the layout already holds instead of
        // clearing it.
        if (!TextUtils.isEmpty(tailTextText)) {
            tailText.text = tailTextText
        }
        tailIcon.visibility = if (iconVisibility) View.VISIBLE else View.GONE

        typedArray.recycle()
    }

    fun setTailText(@StringRes resId: Int) {
        tailText.setText(resId)
    }

    fun setTailText(text: CharSequence) {
        tailText.text = text
    }

    /**
     * Returns the text as shown now, which may be the layout's own text if neither XML nor a
     * setter changed it.
     */
    fun getTailText(): String {
        return tailText.text.toString()
    }
}
