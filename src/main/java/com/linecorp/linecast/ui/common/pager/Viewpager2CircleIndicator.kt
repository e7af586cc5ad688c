/*
 * Draws a row of page dots for a ViewPager2, filling the selected page's dot in the active colour.
 * setViewPager stores the pager and registers a page-change callback. Each selection calls
 * updatePosition, which records the index, caches the last index from the adapter's item count,
 * mirrors the index in right-to-left layouts and invalidates so onDraw repaints. Colours and sizes
 * come from styled attributes, read once in init. While needsRefresh is false, each selection also
 * posts an adapter refresh to the main looper.
 */
package com.linecorp.linecast.ui.common.pager

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2
import com.linecorp.linecast.ViewIds
import com.linecorp.linecast.ui.common.UiUtil
import com.linecorp.linecast.util.ViewLayoutUtils
import com.linecorp.live.R

class Viewpager2CircleIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    View(context, attrs, defStyleAttr) {
    @JvmField
    var viewPager: ViewPager2? = null
    @JvmField
    var needsRefresh = false
    private var currentPosition = 0
    var circlePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var inactiveColor = 0
    private var activeColor = 0
    /**
     * -1 means not yet known. It is set once, from itemCount - 1, on the first updatePosition
     * whose pager has an adapter with at least one item, and it is not recomputed afterwards.
     */
    private var lastPosition = -1
    private var circleSpacing = UiUtil.dipToPixelsInt(5)
    private var circleDiameter = UiUtil.dipToPixelsInt(5)

    init {
        // Values are read by index into this styleable array. Each one falls back to the given
        // default when the attribute is not set.
        val styleAttrs = context.obtainStyledAttributes(attrs, ViewIds.StyleableAttrs.Viewpager2CircleIndicator)

        circlePaint.style = Paint.Style.FILL

        inactiveColor = styleAttrs.getColor(0, ContextCompat.getColor(context, R.color.grey24_80))
        activeColor = styleAttrs.getColor(3, ContextCompat.getColor(context, R.color.black06))
        circleDiameter = styleAttrs.getDimensionPixelSize(1, circleDiameter)
        circleSpacing = styleAttrs.getDimensionPixelSize(2, circleSpacing)

        // The TypedArray must not be read after recycle, so every value is copied into the fields
        // first.
        styleAttrs.recycle()
    }

    fun registerPageListener() {
        // Each call registers a new callback, so repeated setViewPager calls stack callbacks on
        // the same pager.
        val pager = viewPager ?: return
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                if (!needsRefresh) {
                    // Posting delays notifyDataSetChanged until after the current callback
                    // returns. return@post only leaves the posted lambda.
                    Handler(Looper.getMainLooper()).post {
                        val viewPager2 = viewPager
                        if (viewPager2 != null) {
                            val adapter = viewPager2.adapter
                            if (adapter != null) {
                                adapter.notifyDataSetChanged()
                                return@post
                            }
                        }
                    }
                }
                // Runs immediately, in both branches, so the dots move before any posted refresh
                // happens.
                updatePosition(position)
            }
        })
    }

    fun setViewPager(pager: ViewPager2?) {
        viewPager = pager
        needsRefresh = false
        registerPageListener()
    }

    fun updatePosition(position: Int) {
        currentPosition = position
        val pager = viewPager
        if (lastPosition == -1 && pager != null) {
            val adapter = pager.adapter
            if (adapter != null && adapter.itemCount >= 1) {
                lastPosition = adapter.itemCount - 1
            }
        }
        if (ViewLayoutUtils.isViewRtl(this)) {
            // With lastPosition 4 and position 1, the dot drawn is index 3.
            currentPosition = lastPosition - currentPosition
        }
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // A value below 1 means zero or one page, or a count that is still unknown, so no dots are
        // drawn.
        if (lastPosition < 1) {
            return
        }

        // With width 100, lastPosition 4 and circleSpacing 10, circles are drawn at x 30, 40, 50,
        // 60 and 70.
        val firstCircleX = (width - lastPosition * circleSpacing) * 0.5f
        val circleY = height * 0.5f
        circlePaint.color = inactiveColor

        // The range is inclusive, so lastPosition + 1 inactive dots are drawn, spaced
        // circleSpacing apart centre to centre.
        for (i in 0..lastPosition) {
            canvas.drawCircle(
                firstCircleX + circleSpacing * i,
                circleY,
                circleDiameter / 2.0f,
                circlePaint
            )
        }

        // The active dot is painted over the inactive dot at the same centre.
        circlePaint.color = activeColor
        canvas.drawCircle(
            firstCircleX + currentPosition * circleSpacing,
            circleY,
            circleDiameter / 2.0f,
            circlePaint
        )
    }
}
