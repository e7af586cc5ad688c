/*
 * Posts an "ActiveViewer_Swipe" QueryItem on the default EventBus whenever the user starts
 * dragging the attached RecyclerView.
 */
package com.linecorp.linecast.p7creator2

import androidx.recyclerview.widget.RecyclerView
import com.linecorp.linecast.p7creator.event.QueryItem
import org.greenrobot.eventbus.EventBus

internal class ActiveViewerScrollListener : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)

        // Only entering the dragging state counts, so one swipe posts one event.
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            EventBus.getDefault().post(QueryItem("ActiveViewer_Swipe", null, null))
        }
    }
}
