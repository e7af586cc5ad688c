/*
 * The confirm button of the StreamerEndFragmentClosure4 dialog. It reads the fragment's blocked
 * flag when pressed, not when the dialog was built, and passes the negated flag to access$5400.
 */
package com.linecorp.linecast.ui.streamerpage;

import com.linecorp.linecast.ui.common.DialogButtonAction;

final class StreamerEndFragmentClosure4Confirm extends DialogButtonAction {

    final StreamerEndFragmentClosure4 outer;

    StreamerEndFragmentClosure4Confirm(StreamerEndFragmentClosure4 closure, String label) {
        super(label);
        this.outer = closure;
    }

    @Override
    public final void run() {
        StreamerEndFragment.access$5400(this.outer.fragment, !this.outer.fragment.blocked);
    }
}
