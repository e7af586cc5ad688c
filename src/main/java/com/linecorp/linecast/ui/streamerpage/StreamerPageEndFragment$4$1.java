/*
 * Confirm action of the block dialog: run passes access$5300 the inverse of blocked, so a blocked
 * streamer gets false.
 */
package com.linecorp.linecast.ui.streamerpage;

import com.linecorp.linecast.ui.common.DialogAction;

final class StreamerPageEndFragment$4$1 extends DialogAction {
    final StreamerPageEndFragment$4 outer;

    StreamerPageEndFragment$4$1(StreamerPageEndFragment$4 _pcls4, String s) {
        super(s);
        outer = _pcls4;
    }

    @Override
    public final void run() {
        StreamerPageEndFragment.access$5300(outer.fragment, !outer.fragment.blocked);
    }
}
