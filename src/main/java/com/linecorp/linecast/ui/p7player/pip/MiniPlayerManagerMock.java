/*
 * Stands in for the mini player manager when no real mini player is used. Each void call except
 * setPlayerState only writes a debug log line, each boolean query answers false, and no coroutine
 * scope is offered, so the rest of the pip code can run against it without showing or restoring
 * anything.
 */
package com.linecorp.linecast.ui.p7player.pip;

import android.view.ViewGroup;

import com.linecorp.linecast.logging.Logger;

import kotlinx.coroutines.CoroutineScope;

/** No-op implementation that only logs the calls */

public final class MiniPlayerManagerMock implements MiniPlayerManager {


    @Override
    public boolean isShowing() {
        return false;
    }

    @Override
    public void storeVideoPlayer(PlayerStoreProvider storeProvider) {
        Logger.debug("MiniPlayerManagerMock", "storeVideoPlayer");
    }

    @Override
    public void showMiniPlayer(ViewGroup root) {
        Logger.debug("MiniPlayerManagerMock", "showMiniPlayer root " + root);
    }

    @Override
    public void close() {
        Logger.debug("MiniPlayerManagerMock", "closeMiniPlayer");
    }

    @Override
    public void release() {
        Logger.debug("MiniPlayerManagerMock", "closeMiniPlayer");
    }

    @Override
    public boolean restoreSubVideoPlayer(PlayerRestorer restorer) {
        Logger.debug("MiniPlayerManagerMock", "restoreSubVideoPlayer");
        return false;
    }

    @Override
    public boolean restoreVideoPlayer(PlayerRestorer restorer) {
        Logger.debug("MiniPlayerManagerMock", "restoreVideoPlayer");
        return  false;
    }

    @Override
    public void setPlayerState(int playerState) {
        // Ignores the state without logging, unlike the other void methods here.
        return;
    }

    @Override
    public boolean isLayerShown(PlayerPredicate predicate) {
        return false;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public CoroutineScope getCoroutineScope() {
        // Callers get no scope; AudioLayerUI passes whatever this returns straight on to
        // ApngHelper.
        return null;
    }
}
