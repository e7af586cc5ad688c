/*
 * Lays out children left to right in rows, wrapping to a new row when the next child's width plus
 * horizontal margins would exceed the available width, and mirrors the order for right-to-left
 * layouts. onMeasure groups the children into rows and records each row's height in two fields.
 * onLayout then walks those lists to place each child, so it relies on a measure pass having run
 * first with the same children. Every child must carry MarginLayoutParams, since both passes cast
 * to that type.
 */
package com.linecorp.linecast.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.linecorp.linecast.util.ViewLayoutUtils

class CustomWrapViewGroup : ViewGroup {

    interface MarkClickListener

    companion object

    /**
     * Holds the measure-spec width during onMeasure, then is overwritten in onLayout as each row's
     * starting x: 0 for left-to-right, the measured width for right-to-left.
     */
    private var maxWidth: Int = 0
    /**
     * Children grouped by row in child order; rebuilt on every onMeasure and read by onLayout,
     * with rowHeights holding the matching row's height at the same index.
     */
    private val rows = ArrayList<List<View>>()
    private val rowHeights = ArrayList<Int>()
    private var markClickListener: MarkClickListener? = null

    private var style: Int = 0

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Views are added in list order, which is also the order in which they fill the rows.
     */
    fun setSubView(views: ArrayList<View>) {
        views.map { addView(it) }
    }

    fun setMarkClickListener(
        markClickListener: MarkClickListener
    ) {
        this.markClickListener = markClickListener
    }

    /**
     * Children inflated from XML get margin-aware params, which onMeasure and onLayout cast to
     * MarginLayoutParams.
     */
    override fun generateLayoutParams(attrs: AttributeSet): ViewGroup.LayoutParams {
        return ViewGroup.MarginLayoutParams(context, attrs)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Only sets a provisional size; the setMeasuredDimension call at the end replaces it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val widthMode = View.MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = View.MeasureSpec.getMode(heightMeasureSpec)
        maxWidth = View.MeasureSpec.getSize(widthMeasureSpec)
        val heightSize = View.MeasureSpec.getSize(heightMeasureSpec)
        val count = childCount
        rows.clear()
        rowHeights.clear()
        var currentRow = ArrayList<View>()
        // 承接上一次迴圈計算完的寬值, 因為有多列, 所以初始從0開始
        var lineWidthUsed = 0
        // 承接上一次迴圈計算完的高值
        var lineHeight = 0
        var maxWidthUsed = 0
        // 遍歷每個子元素
        for (i in 0 until count) {
            // Each child is measured against this view's full specs, so its margins are not
            // subtracted from the space it may take.
            val child = getChildAt(i)
            // 計算出孩子的寬高
            measureChild(child, widthMeasureSpec, heightMeasureSpec)
            val lp = child.layoutParams as ViewGroup.MarginLayoutParams
            // 孩子佔用的寬
            val childWidth = child.measuredWidth + lp.leftMargin + lp.rightMargin
            // 孩子佔用的高
            val childHeight = child.measuredHeight + lp.topMargin + lp.bottomMargin
            // 考慮是否需要換行
            val needGoNextLine = (lineWidthUsed + childWidth) > maxWidth
            // Example: with maxWidth 300, 250 already used and a child taking 80, 330 exceeds 300,
            // so the finished row and its tallest height are stored and the child opens a new row
            // with width 80 and its own height.
            if (needGoNextLine) {
                // 記錄換行前最大的寬度 lineWidthUsed
                maxWidthUsed = Math.max(maxWidthUsed, lineWidthUsed)
                // 換行, 寬重置
                lineWidthUsed = childWidth
                // 換行, 記錄上一行實際高度
                rowHeights.add(lineHeight)
                // 換行, 高重置
                lineHeight = childHeight
                // 換行, 記錄上一行實際佔用的view
                rows.add(currentRow)
                // 換行, 從頭開始重新存裝view
                currentRow = ArrayList()
                currentRow.add(child)
            } else {
                // 不需要換行, 累加儲存這一行的數值
                // 判斷這一行內最高的孩子
                lineHeight = Math.max(lineHeight, childHeight)
                currentRow.add(child)
                lineWidthUsed += childWidth
            }
            // 最後一個元素，最後一行
            if (i == count - 1) {
                // The loop closes a row only when a later child overflows, so the last row is
                // stored here; three children that all fit give one entry in rows and one in
                // rowHeights. With no children both lists stay empty and the height is 0.
                maxWidthUsed = Math.max(maxWidthUsed, lineWidthUsed)
                rowHeights.add(lineHeight)
                rows.add(currentRow)
            }
        }
        // 綜上所計算的結果, 重點是上面每一次換行的重置值會相互疊加,
        // 最後高是每一行最高值相互累加, 實際寬取最大那一行的實際用寬, 記住!! 假設不會有那種超出二行的特殊狀況
        // 如果代入不同MeasureSpec交互判斷, 可能會限縮數值
        var total = 0
        // The content height is the sum of the row heights, for example rows of 40 and 50 give 90.
        for (h in rowHeights) {
            total += h
        }
        // EXACTLY modes keep the parent's size; any other mode reports the widest row and the
        // summed row heights.
        setMeasuredDimension(
            if (widthMode == View.MeasureSpec.EXACTLY) maxWidth else maxWidthUsed,
            if (heightMode == View.MeasureSpec.EXACTLY) heightSize else total
        )
    }

    /**
     * Positions are relative to this view, starting at top 0 and stepping down by each stored row
     * height, so child order and count must match the last measure pass.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // 非RTL時從0開始排列, RTL時從最大寬度往左排列
        if (!ViewLayoutUtils.isViewRtl(this)) {
            maxWidth = 0
        } else {
            maxWidth = measuredWidth
        }
        var left = maxWidth
        var top = 0
        val rowcount = rows.size

        var views: List<View> = ArrayList<View>()
        for (i in 0 until rowcount) {
            views = rows[i]
            val lineHeight = rowHeights[i]
            // 遍歷某行中每一個元素
            for (j in 0 until views.size) {
                val child = views[j]
                val lp = child.layoutParams as ViewGroup.MarginLayoutParams

                val cLeft: Int
                val cTop: Int
                val cRight: Int
                val cBottom: Int

                val isViewRtl = ViewLayoutUtils.isViewRtl(this)

                // Right-to-left example: with measured width 300, a child 100 wide with marginEnd
                // 10 gets right 290 and left 190, and the cursor then moves left by 100 plus
                // marginStart.
                if (isViewRtl) {
                    cRight = left - lp.marginEnd
                    cLeft = cRight - child.measuredWidth
                    // 在縱向佔據中, 逐一累加各行各view的topMargin
                    cTop = top + lp.topMargin
                    cBottom = cTop + child.measuredHeight
                } else {
                    // 孩子左上打底
                    cLeft = left + lp.leftMargin
                    // 計算出孩子的實際寬 + 打底left
                    cRight = cLeft + child.measuredWidth
                    // 在縱向佔據中, 逐一累加各行各view的topMargin
                    cTop = top + lp.topMargin
                    cBottom = cTop + child.measuredHeight
                }
                // 將孩子開始佈局
                child.layout(cLeft, cTop, cRight, cBottom)
                if (isViewRtl) {
                    // 在橫向佔據中, 逐一累加各行各自的view
                    left -= child.measuredWidth + lp.marginStart
                } else {
                    // 在橫向佔據中, 逐一累加各行各自的view
                    left += child.measuredWidth + lp.leftMargin + lp.rightMargin
                }
            }
            // 換行重置
            left = maxWidth
            // 在縱向佔據中, 逐一累加各行各自的實際高度
            top += lineHeight
        }
    }

    fun setStyle(style: Int) {
        this.style = style
    }
}
