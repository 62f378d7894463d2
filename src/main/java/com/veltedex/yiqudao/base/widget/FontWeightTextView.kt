/*
 * Text view that sets its typeface weight and italic style from the fwt_weight and fwt_italic XML
 * attributes when constructed.
 */
package com.veltedex.yiqudao.base.widget

import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

import com.veltedex.yiqudao.R

/**
 * 修改字重
 **/
class FontWeightTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null, defStyleAttr: Int = 0,
) : AppCompatTextView(context, attrs, defStyleAttr) {

    fun applyFontWeight(attrs: AttributeSet?) {
        context.obtainStyledAttributes(attrs, R.styleable.FontWeightTextView).apply {
            val fontWeight = getInt(R.styleable.FontWeightTextView_fwt_weight, 400)
            val isItalic = getBoolean(R.styleable.FontWeightTextView_fwt_italic, false)
            // Typeface.create with a weight exists only from API 28, so older devices keep the
            // default typeface; the weight must lie in 1..1000 or create throws.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                typeface = Typeface.create(Typeface.DEFAULT, fontWeight, isItalic)
            }
            recycle()
        }
    }

    init {
        applyFontWeight(attrs)
    }
}
