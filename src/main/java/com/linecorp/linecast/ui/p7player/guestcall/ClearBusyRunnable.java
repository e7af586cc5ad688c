/*
 * Clears the fragment's busy flag, which it reaches through the listener; PinchZoomListener posts
 * it with a delay after a pinch ends.
 */
package com.linecorp.linecast.ui.p7player.guestcall;

final class ClearBusyRunnable implements Runnable {
     final PinchZoomListener listener;

    ClearBusyRunnable(PinchZoomListener sclistener) {
        this.listener = sclistener;
    }

    @Override
    public final void run() {
        this.listener.fragment.busy = false;
    }
}
