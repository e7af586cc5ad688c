/*
 * Runnable that pauses the given fragment's player when run, and does nothing if the fragment
 * holds no player.
 */
package com.linecorp.linecast.player;

public final class PausePlayerRunnable implements Runnable {
    final CommonPlayerFragment fragment;

    public PausePlayerRunnable(CommonPlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        if (fragment.getPlayer() != null) {
            fragment.pausePlayer();
        }
    }
}
