/*
 * A LinearLayout that inflates the gem rebate layout into itself and caches child lookups by id.
 */
package com.linecorp.linecast.ui.userpage.gem

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import com.linecorp.live.R

class GemRebateView(context: Context) : LinearLayout(context) {
    private val viewCache = HashMap<Int, View?>()

    fun findCachedView(id: Int): View? {
        var v = viewCache[id]
        if (v == null) {
            v = findViewById(id)
            viewCache[id] = v
        }

        return v
    }

    /**
     * The viewCache initializer runs before this block, so the cache exists before inflation fills
     * the view.
     */
    init {
        View.inflate(context, R.layout.view_gem_rebate, this)
    }
}
