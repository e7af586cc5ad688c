package com.linecorp.linecast.event.layout;

import android.view.View;

/**
 * Posted on the default EventBus when the soft keyboard over a layout changes: whether it shows,
 * its height in pixels and the offset the detector reported with it.
 */
public final class KeyboardHeightEvent {
    public final View view;
    public final boolean showing;
    public final int height;
    public final int offset;

    public KeyboardHeightEvent(View view, boolean showing, int height, int offset) {
        this.view = view;
        this.showing = showing;
        this.height = height;
        this.offset = offset;
    }
}
