/*
 * ViewGroup that requires exactly one child and sizes itself to that child's natural size,
 * ignoring the constraints its parent passes in.
 */
package com.linecorp.linecast.ui.common.component

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup

class WrapWidthLayout : ViewGroup {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (childCount != 1) {
            throw RuntimeException("child count is not 1")
        }

        val childView = getChildAt(0)
        // Passing 0 gives UNSPECIFIED specs, letting the child measure at whatever width and
        // height it wants.
        measureChildren(0, 0)
        val measuredWidth = childView.measuredWidth
        setMeasuredDimension(measuredWidth, childView.measuredHeight)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        getChildAt(0).layout(0, 0, getChildAt(0).measuredWidth, getChildAt(0).measuredHeight)
    }
}
