/*
 * A dialog button that keeps the enabled value given at construction. When pressed, it passes the
 * opposite value to access$4300, so an enabled value of true sends false.
 */
package com.linecorp.linecast.ui.streamerpage;

import com.linecorp.linecast.ui.common.DialogButtonAction;

final class StreamerEndFragmentClosure5 extends DialogButtonAction {
    final StreamerEndFragment fragment;
    final boolean enabled;

    StreamerEndFragmentClosure5(StreamerEndFragment streamerEndFragment, int labelRes, boolean enabled) {
        super(labelRes);
        this.fragment = streamerEndFragment;
        this.enabled = enabled;
    }

    @Override
    public final void run() {
        StreamerEndFragment.access$4300(this.fragment, !this.enabled);
    }
}
