/*
 * Calls access$4700 on the fragment each time the dialog closes, whether through a button, the
 * back key or a touch outside it.
 */
package com.linecorp.linecast.ui.streamerpage;

import android.content.DialogInterface;

final class StreamerPageEndFragment$6 implements DialogInterface.OnDismissListener {
    final StreamerPageEndFragment fragment;

    StreamerPageEndFragment$6(StreamerPageEndFragment streamerpageendfragment) {
        fragment = streamerpageendfragment;
    }

    @Override
    public final void onDismiss(DialogInterface dialoginterface) {
        StreamerPageEndFragment.access$4700(fragment);
    }
}
