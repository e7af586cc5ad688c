/*
 * A dismiss listener that calls access$5100 on the fragment each time the dialog closes, whichever
 * way it was dismissed.
 */
package com.linecorp.linecast.ui.streamerpage;

import android.content.DialogInterface;

final class StreamerEndFragmentClosure6 implements DialogInterface.OnDismissListener {

    final StreamerEndFragment fragment;

    StreamerEndFragmentClosure6(StreamerEndFragment streamerEndFragment) {
        this.fragment = streamerEndFragment;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        StreamerEndFragment.access$5100(this.fragment);
    }
}
