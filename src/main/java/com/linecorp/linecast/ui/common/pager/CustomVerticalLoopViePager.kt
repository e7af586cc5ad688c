/*
 * A vertical looping pager that can ignore touches while still passing every event that reaches
 * its onTouchEvent to an optional view behind it. Both onInterceptTouchEvent and onTouchEvent ask
 * isTouchBlocked, which blocks everything while swipeLocked is set, and otherwise lets
 * touchEventSkipChecker veto a gesture at its ACTION_DOWN. touchActive carries that decision to
 * the later events of the same gesture.
 */
package com.linecorp.linecast.ui.common.pager

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

class CustomVerticalLoopViePager : VerticalLoopViewPager {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    interface PageChangeListener {
        fun isSkip(x: Int, y: Int): Boolean
    }

    var swipeLocked = false
    var touchBehindView: View? = null
    var touchEventSkipChecker: PageChangeListener? = null

    private var touchActive = false

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // A blocked event is not intercepted, so child views keep the gesture.
        return if (isTouchBlocked(ev)) {
            false
        } else {
            super.onInterceptTouchEvent(ev)
        }
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        var handled = false
        if (!isTouchBlocked(ev)) {
            handled = super.onTouchEvent(ev)
        }

        // Sent whether the pager handled or blocked the event, and its result does not change the
        // returned value.
        touchBehindView?.dispatchTouchEvent(ev)

        return handled
    }

    // Events of a gesture whose ACTION_DOWN was not accepted stay blocked until the next ACTION_DOWN.
    private fun isTouchBlocked(event: MotionEvent?): Boolean {
        if (swipeLocked) return true

        if (event?.action == MotionEvent.ACTION_DOWN) {
            touchEventSkipChecker?.apply {
                // A skipped ACTION_DOWN clears touchActive and returns.
                if (isSkip(event.x.toInt(), event.y.toInt())) {
                    touchActive = false
                    return true
                }
            }

            touchActive = true
        } else if (event?.action == MotionEvent.ACTION_UP) {
            // The ACTION_UP itself still reaches the pager, but any later event blocks until a new
            // ACTION_DOWN arrives.
            touchActive = false
        } else {
            if (touchActive.not()) {
                return true
            }
        }
        return false
    }
}
