/*
 * An image view that derives one side from the other after normal measuring, scaled by a
 * whole-number factor read from XML.
 */
package com.veltedex.yiqudao.base.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.veltedex.yiqudao.R

class SquareImageView : AppCompatImageView {

    /**
     * A value of 0 means the factor is unused, and that is also the value when the attribute is
     * absent.
     */
    var widthScale: Int = 0    //宽比例
    var heightScale: Int = 0    //高比例

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val a = context.obtainStyledAttributes(attrs, R.styleable.SquareImageView)
        widthScale = a.getInt(R.styleable.SquareImageView_siv_width_scale, 0)
        heightScale = a.getInt(R.styleable.SquareImageView_siv_height_scale, 0)
        a.recycle()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        //保证宽高比例只设置其中之一
        if (this.widthScale != 0 && this.heightScale != 0) {
            throw IllegalArgumentException("宽高比例只能设置一个")
        }
        //测量完成后获取宽高值
        val width = measuredWidth
        val height = measuredHeight
        //计算当前宽高比例值
        if (this.widthScale != 0) {
            val widthValue = height * widthScale
            setMeasuredDimension(widthValue, height)
        } else if (this.heightScale != 0) {
            val heightValue = width * heightScale
            setMeasuredDimension(width, heightValue)
        }
    }
}
