/*
 * Blocks pull-to-refresh while a finger is on the watched view: any action other than 1 marks the
 * fragment as touching and disables the swipe layout, and action 1 clears the flag and schedules
 * the layout to be restored.
 */
package com.linecorp.linecast.ui.rankingevent;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

final class TouchListener implements View.OnTouchListener {
    final RankingEventDetailFragment fragment;

    TouchListener(RankingEventDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() != 1) {
            fragment.touching = true;
            this.fragment.swipeRefreshLayout.setEnabled(false);
        } else {
            fragment.touching = false;
            // Restoring waits 200 ms and reads swipeRefreshEnabled when the delay ends, not at the
            // moment of release.
            new Handler().postDelayed(new Runnable() {
                @Override
                public final void run() {
                    TouchListener.this.fragment.swipeRefreshLayout.setEnabled(
                            TouchListener.this.fragment.swipeRefreshEnabled);
                }
            }, 200);
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }
}
