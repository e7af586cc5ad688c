/*
 * Scroll listener for the viewer list built by a BroadCastingCollaboFragment$6 callback; it posts
 * an ApplyViewerList_Swipe analytics event each time the user starts dragging.
 */
package com.linecorp.linecast.p7creator;

import androidx.recyclerview.widget.RecyclerView;

import com.linecorp.linecast.p7creator.gaevent.RecorderGaEvent;

import org.greenrobot.eventbus.EventBus;

final class BroadCastingCollaboFragment$6$1 extends RecyclerView.OnScrollListener {
    private final BroadCastingCollaboFragment$6 owner;

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // 1 is RecyclerView.SCROLL_STATE_DRAGGING, so idle and settling changes post nothing.
        if (newState == 1) {
            EventBus.getDefault().post(new RecorderGaEvent("GuestCallInviteWindow_Detail", "ApplyViewerList_Swipe", null));
        }
    }

    BroadCastingCollaboFragment$6$1(BroadCastingCollaboFragment$6 anon1) {
        super();
        owner = anon1;
    }
}
