/*
 * A labelled dialog button whose run does nothing, so choosing it leaves the fragment's state
 * unchanged.
 */
package com.linecorp.linecast.ui.streamerpage;

import com.linecorp.linecast.ui.common.DialogButtonAction;

final class StreamerEndFragmentClosure4Cancel extends DialogButtonAction {

    final StreamerEndFragmentClosure4 outer;

    StreamerEndFragmentClosure4Cancel(StreamerEndFragmentClosure4 closure, String label) {
        super(label);
        this.outer = closure;
    }

    @Override
    public final void run() {
    }
}
