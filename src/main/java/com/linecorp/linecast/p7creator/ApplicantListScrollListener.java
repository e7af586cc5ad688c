/*
 * Posts an ApplyViewerList_Swipe query event each time the user starts dragging the horizontal
 * applicant strip that GuestCallListCallback builds.
 */
package com.linecorp.linecast.p7creator;

import androidx.recyclerview.widget.RecyclerView;

import com.linecorp.linecast.p7creator.event.QueryItem;

import org.greenrobot.eventbus.EventBus;

final class ApplicantListScrollListener extends RecyclerView.OnScrollListener {
    final GuestCallListCallback callback;

    ApplicantListScrollListener(GuestCallListCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // A state of 1 is RecyclerView.SCROLL_STATE_DRAGGING, so settling and idle changes post
        // nothing.
        if (newState == 1) {
            EventBus.getDefault().post(new QueryItem("GuestCallInviteWindow_Detail", "ApplyViewerList_Swipe", null));
        }
    }
}
