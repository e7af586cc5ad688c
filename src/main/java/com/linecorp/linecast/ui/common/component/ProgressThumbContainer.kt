/*
 * ViewGroup that lays out its first child at its own left edge and slides itself horizontally to
 * place that child along its width by percentage.
 */
package com.linecorp.linecast.ui.common.component

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

class ProgressThumbContainer : ViewGroup {
    var progress = 0f
        set(progressParam) {
            field = progressParam
            // Converts the percentage to pixels, mirrored for RTL; width 400, progress 50 and a
            // 40-wide child give x 200 and translationX 180, centering the child on x.
            var x = width * field / 100f
            if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                x = width - x
            }

            translationX = x - getChildAt(0).measuredWidth / 2

            // Clamp so the child stays between 0 and width minus its own width.
            if (translationX < 0) {
                translationX = 0f
            } else if (translationX > width - getChildAt(0).measuredWidth) {
                translationX = width - getChildAt(0).measuredWidth.toFloat()
            }

            invalidate()
        }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val measuredWidth = MeasureSpec.getSize(widthMeasureSpec)
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        val childView = getChildAt(0)
        setMeasuredDimension(measuredWidth, childView.measuredHeight)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        getChildAt(0).layout(0, 0, getChildAt(0).measuredWidth, getChildAt(0).measuredHeight)
    }
}
