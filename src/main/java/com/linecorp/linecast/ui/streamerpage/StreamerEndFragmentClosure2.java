/*
 * A touch listener that consumes every event by returning true, so the view it is set on never
 * runs its own touch handling.
 */
package com.linecorp.linecast.ui.streamerpage;

import android.view.MotionEvent;
import android.view.View;

final class StreamerEndFragmentClosure2 implements View.OnTouchListener {

    final StreamerEndFragment fragment;

    StreamerEndFragmentClosure2(StreamerEndFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        return true;
    }

}
