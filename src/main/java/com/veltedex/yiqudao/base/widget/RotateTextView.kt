/*
 * Draws its content turned 45 degrees about the view's centre; only drawing is rotated, so
 * measured size and touch bounds stay unrotated.
 */
package com.veltedex.yiqudao.base.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class RotateTextView(context: Context, attrs: AttributeSet) :
    AppCompatTextView(context, attrs) {
    override fun onDraw(canvas: Canvas?) {
        canvas?.rotate(
            45f,
            (measuredWidth / 2).toFloat(),
            (measuredHeight / 2).toFloat()
        )
        super.onDraw(canvas)
    }
}
