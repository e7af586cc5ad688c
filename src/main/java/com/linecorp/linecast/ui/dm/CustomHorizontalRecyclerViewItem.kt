/*
 * Turns a horizontal scroll view into a swipeable row whose scroll offset hides or shows part of
 * its slide container, snapping to the closed or open position. onMeasure finds the slide
 * container, and onLayout records its width and jumps to the position that matches the open flag.
 * onScrollChanged converts the scroll offset into a swipe distance, and on release onTouchEvent
 * snaps open when that distance passes half the width, then tells the listener. In right-to-left
 * layouts the closed position is the far end rather than zero.
 */
package com.linecorp.linecast.ui.dm

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import com.linecorp.linecast.ui.dm.chatlist.DmUserItem
import com.linecorp.linecast.util.ViewLayoutUtils
import com.linecorp.live.R

class CustomHorizontalRecyclerViewItem @JvmOverloads constructor(
        context: Context,
        attributeSet: AttributeSet? = null,
        defStyle: Int = 0)
    : HorizontalScrollView(context, attributeSet, defStyle) {
    /**
     * Found again by id on every measure pass; the other overrides and closeMenu read it, so using
     * them before the first measure throws on the lateinit access.
     */
    lateinit var slideContainer: LinearLayout

    /**
     * Refreshed on every layout; this is the open offset in left-to-right layouts and the closed
     * offset in right-to-left ones.
     */
    var swipeWidth: Int = 0

    /**
     * Distance pulled away from closed, measured the same way in both directions.
     */
    var swipeDistance: Int = 0

    var canSwipe = true

    private var menuOpened = false

    var swipeListener: SwipeListener? = null

    var item: DmUserItem? = null

    init {
        overScrollMode = View.OVER_SCROLL_NEVER
    }

    /**
     * Only records the flag; the next layout pass applies it.
     */
    fun setMenuOpen(open: Boolean) {
        menuOpened = open
    }

    /**
     * Closes the menu if it is open.
     */
    fun closeMenu() {
        // Already closed, so nothing scrolls and nothing changes.
        if (!menuOpened) {
            return
        }
        if (ViewLayoutUtils.isViewRtl(slideContainer)) {
            smoothScrollTo(swipeWidth, 0)
            swipeDistance = swipeWidth
        } else {
            smoothScrollTo(0, 0)
            swipeDistance = 0
        }
        // Unlike a release in onTouchEvent, this does not notify the listener.
        menuOpened = false
    }

    interface SwipeListener {
        fun onMenuClose(view: CustomHorizontalRecyclerViewItem)

        fun onMenuIsOpen(view: CustomHorizontalRecyclerViewItem)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        swipeWidth = slideContainer.width

        // In RTL layouts the closed position is scrolled to the far end
        if (ViewLayoutUtils.isViewRtl(slideContainer)) {
            if (menuOpened) {
                scrollTo(0, 0)
            } else {
                scrollTo(swipeWidth, 0)
            }
        } else {
            if (menuOpened) {
                scrollTo(swipeWidth, 0)
            } else {
                scrollTo(0, 0)
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        slideContainer = findViewById(R.id.slide)!!
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // While swiping is disabled, touches are left unconsumed.
        if (!canSwipe) return false


        when (ev.action) {
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                // With swipeWidth 200, a left-to-right scroll of 120 gives a distance of 120, more
                // than 100, so the row snaps open to 200. A right-to-left scroll of 60 gives 140,
                // so it snaps open to 0.
                if (!ViewLayoutUtils.isViewRtl(slideContainer)) {
                    if (swipeDistance > swipeWidth / 2) {
                        smoothScrollTo(swipeWidth, 0)
                        menuOpened = true
                        swipeListener?.onMenuIsOpen(this)
                    } else {
                        smoothScrollTo(0, 0)
                        menuOpened = false
                        swipeListener?.onMenuClose(this)
                    }
                    // Release events never reach super.onTouchEvent, so the scroll view's own
                    // release handling does not run.
                    return true
                } else {
                    if (swipeDistance > swipeWidth / 2) {
                        smoothScrollTo(0, 0)
                        menuOpened = true
                        swipeListener?.onMenuIsOpen(this)
                    } else {
                        smoothScrollTo(swipeWidth, 0)
                        menuOpened = false
                        swipeListener?.onMenuClose(this)
                    }
                    return true
                }
            }
        }

        return super.onTouchEvent(ev)
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        // While disabled, swipeDistance keeps its old value.
        if (!canSwipe)
            return

        super.onScrollChanged(l, t, oldl, oldt)
        if (!ViewLayoutUtils.isViewRtl(slideContainer)) {
            swipeDistance = l
        } else {
            swipeDistance = swipeWidth - l
        }
    }


}
