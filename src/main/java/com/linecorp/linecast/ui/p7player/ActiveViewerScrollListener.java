/*
 * Logs an ActiveViewer_Swipe screen event when the user starts dragging the active viewer list.
 * Settling and idle states log nothing, so each drag start gives one event.
 */
package com.linecorp.linecast.ui.p7player;

import androidx.recyclerview.widget.RecyclerView;

final class ActiveViewerScrollListener extends RecyclerView.OnScrollListener {
    final PlayerFragment playerFragment;

    ActiveViewerScrollListener(PlayerFragment playerFragment) {
        this.playerFragment = playerFragment;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            playerFragment.logScreenEvent("ActiveViewer_Swipe", null);
        }
    }
}
