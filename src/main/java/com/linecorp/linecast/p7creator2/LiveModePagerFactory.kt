/*
 * Builds ViewPager pages for live modes. Each page is a LiveModeChoosingViewHolder over a freshly
 * inflated live_mode_layout view, and opt is not used.
 */
package com.linecorp.linecast.p7creator2

import android.view.LayoutInflater
import android.view.ViewGroup
import com.linecorp.linecast.apiclient.p7model.enums.LiveMode
import com.linecorp.linecast.ui.common.pager.RecyclePagerAdapter
import com.linecorp.linecast.ui.p7player.pnr.LiveModeChoosingViewHolder
import com.linecorp.live.R
import org.greenrobot.eventbus.EventBus

class LiveModePagerFactory internal constructor() : RecyclePagerAdapter.HolderFactory<Any> {
    override fun create(parent: ViewGroup, data: Any?, opt: Int): RecyclePagerAdapter.PageHolder<Any>? {
        // Any data that is not a LiveMode, including null, throws, so the adapter must hold only
        // LiveMode values.
        if (data !is LiveMode) {
            throw RuntimeException("Invalid object:$data")
        }
        val view = LayoutInflater.from(parent.context).inflate(R.layout.live_mode_layout, parent, false)
        EventBus.getDefault()
        return LiveModeChoosingViewHolder(view) as RecyclePagerAdapter.PageHolder<Any>
    }
}
