/*
 * Cancel action of the block dialog. It only carries its label, and run is empty, so choosing it
 * changes no state.
 */
package com.linecorp.linecast.ui.streamerpage;

import com.linecorp.linecast.ui.common.DialogAction;

final class StreamerPageEndFragment$4$2 extends DialogAction {
    final StreamerPageEndFragment$4 outer;

    StreamerPageEndFragment$4$2(StreamerPageEndFragment$4 _pcls4, String s) {
        super(s);
        outer = _pcls4;
    }

    @Override
    public final void run() {
    }
}
