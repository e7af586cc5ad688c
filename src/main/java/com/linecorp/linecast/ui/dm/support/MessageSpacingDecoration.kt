package com.linecorp.linecast.ui.dm.support

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.linecorp.live.R

/**
 * Leaves a fixed gap above every row of the message list except the first one.
 */
class MessageSpacingDecoration : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val spacing = parent.resources.getDimensionPixelSize(R.dimen.dm_message_spacing)
        outRect.set(0, if (position > 0) spacing else 0, 0, 0)
    }
}
