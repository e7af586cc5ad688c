/*
 * A three-column vertical grid whose layout manager turns off scrolling in both directions, so the
 * RecyclerView never scrolls its items itself.
 */
package com.linecorp.linecast.ui.userpage.userlevel

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class BlockScrollGridLayoutManager(context: Context) : GridLayoutManager(context, 3, RecyclerView.VERTICAL, false) {
    override fun canScrollHorizontally(): Boolean {
        return false
    }

    override fun canScrollVertically(): Boolean {
        return false
    }
}
