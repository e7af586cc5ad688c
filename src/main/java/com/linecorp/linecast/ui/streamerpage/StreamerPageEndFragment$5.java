/*
 * When run, this action passes the negation of the captured val$enabled to access$5400; built with
 * true, it passes false.
 */
package com.linecorp.linecast.ui.streamerpage;

import com.linecorp.linecast.ui.common.DialogAction;

final class StreamerPageEndFragment$5 extends DialogAction {
    final StreamerPageEndFragment fragment;
    final boolean val$enabled;

    StreamerPageEndFragment$5(StreamerPageEndFragment streamerpageendfragment, int i, boolean flag) {
        super(i);
        fragment = streamerpageendfragment;
        val$enabled = flag;
    }

    @Override
    public final void run() {
        StreamerPageEndFragment.access$5400(fragment, !val$enabled);
    }
}
