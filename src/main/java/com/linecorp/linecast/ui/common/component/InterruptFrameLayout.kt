/*
 * FrameLayout that reports each event reaching its intercept check to an optional listener, then
 * returns the normal FrameLayout decision. The listener can observe gestures headed for children
 * without ever taking them.
 */
package com.linecorp.linecast.ui.common.component

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

class InterruptFrameLayout : FrameLayout {
    var interruptTouchEventListener: TouchEventListener? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        interruptTouchEventListener?.onInterceptTouch(ev)
        return super.onInterceptTouchEvent(ev)
    }

    interface TouchEventListener {
        fun onInterceptTouch(event: MotionEvent?)
    }
}
