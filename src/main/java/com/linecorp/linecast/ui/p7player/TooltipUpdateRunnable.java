/*
 * Refreshes the flying chat tooltip, but only while one exists and reports that it is showing.
 * After dismissal the field is null and a run does nothing.
 */
package com.linecorp.linecast.ui.p7player;

final class TooltipUpdateRunnable implements Runnable {
    final PlayerFragment playerFragment;

    TooltipUpdateRunnable(PlayerFragment playerFragment) {
        this.playerFragment = playerFragment;
    }

    @Override
    public void run() {
        if (playerFragment.bottomSheetHandle != null && playerFragment.bottomSheetHandle.showing) {
            playerFragment.bottomSheetHandle.refresh();
        }
    }
}
