/*
 * onTouch returns true for every event, so the view it is set on reports each touch as handled and
 * its own touch handling never runs.
 */
package com.linecorp.linecast.ui.streamerpage;

import android.view.MotionEvent;
import android.view.View;

/**
 * Consumes every touch event.
 */
final class StreamerPageEndFragment$2 implements View.OnTouchListener {
    final StreamerPageEndFragment fragment;

    StreamerPageEndFragment$2(StreamerPageEndFragment streamerpageendfragment) {
        fragment = streamerpageendfragment;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionevent) {
        return true;
    }
}
