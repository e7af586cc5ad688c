/*
 * Draws a centered date line above the first message of each day in a chat list. getItemOffsets
 * decides which adapter positions start a new day, records them in a shared map and reserves space
 * above them. onDrawOver later reads that map to draw the header text for each visible header.
 * RecyclerView lays out before it draws, so the map is filled before it is read.
 */
package com.linecorp.linecast.ui.dm.support

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.text.TextUtils
import android.util.SparseBooleanArray
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.linecorp.linecast.ui.common.message.ItemListAdapter
import com.linecorp.linecast.ui.common.message.ItemViewHolder
import com.linecorp.linecast.ui.dm.chat.MessageIdentity
import com.linecorp.linecast.util.DisplayUtil

class DateHeaderDecoration : RecyclerView.ItemDecoration() {

    private val textPaint: Paint
    private val headerPositions = SparseBooleanArray()
    private val headerHeight: Float
    private val headerBaseline: Float
    private val headerPadding: Int

    init {
        textPaint = Paint().apply {
            color = Color.parseColor("#9b9b9b")
            textSize = DisplayUtil.dpToPx(11f).toFloat()
            letterSpacing = -0.03f
            typeface = Typeface.SANS_SERIF
        }

        // Ascent is negative, so this subtraction gives the full text height.
        headerHeight = textPaint.fontMetrics.run { descent - ascent }
        headerBaseline = -textPaint.fontMetrics.descent
        headerPadding = DisplayUtil.dpToPx(21f)
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // The rect is reused between children, so it is zeroed first.
        outRect.set(0, 0, 0, 0)

        val adapter = parent.adapter
        val items = if (adapter is ItemListAdapter) adapter.items else null

        if (items != null) {
            val position = parent.getChildAdapterPosition(view)
            val previousPosition = position - 1

            if (position < items.size && position >= 0) {
                val item = items[position]
                val previous = if (previousPosition >= 0) items[previousPosition] else null

                // Cleared first, so a position that no longer starts a day loses a stale header
                // flag.
                headerPositions.put(position, false)

                // A date header is shown above the first message of each day.
                if (item is MessageIdentity) {
                    // With keys A, A, B, positions 0 and 2 get headers. An empty key never gets
                    // one, and any non-empty key at position 0 qualifies because there is no
                    // previous item.
                    if (TextUtils.isEmpty(item.displayKey).not() && (previous as? MessageIdentity)?.displayKey != item.displayKey) {
                        headerPositions.put(position, true)
                        outRect.set(0, headerHeight.toInt() + headerPadding * 2, 0, 0)
                    }
                }
            }
        }
    }

    override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val childAt = parent.getChildAt(i)

            parent.getChildViewHolder(childAt).let { holder ->
                if (holder is ItemViewHolder && headerPositions[holder.adapterPosition]) {
                    (holder.itemData as? MessageIdentity)?.let { data ->
                        val y = childAt.top + headerBaseline - headerPadding
                        val text = data.displayKey
                        val textWidth = textPaint.measureText(text)
                        canvas.drawText(text, (childAt.width - textWidth) / 2, y, textPaint)
                    }
                }
            }
        }
    }

}
