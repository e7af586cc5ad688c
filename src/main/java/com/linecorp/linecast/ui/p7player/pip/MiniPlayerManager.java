package com.linecorp.linecast.ui.p7player.pip;

import android.view.ViewGroup;

import kotlinx.coroutines.CoroutineScope;

/**
 * Mini player manager interface
 */

public interface MiniPlayerManager {


    /**
     * Fetch the boolean state of whether the mini player is being displayed.
     *
     * @return boolean - true if showing
     */
    boolean isShowing();

    /**
     * Store the video player data.
     *
     * @param storeProvider The player store provider
     */
    void storeVideoPlayer(PlayerStoreProvider storeProvider);

    /**
     * Show the mini player in the given root view.
     *
     * @param root The root view group
     */
    void showMiniPlayer(ViewGroup root);

    /**
     * Close the mini player.
     */
    void close();

    /**
     * Release resources
     */
    void release();

    /**
     * Restore the sub player.
     *
     * @param restorer The player restorer
     * @return boolean - true if success
     */
    boolean restoreSubVideoPlayer(PlayerRestorer restorer);

    /**
     * Restore the main player
     *
     * @param restorer The player restorer
     * @return boolean - true if success
     */
    boolean restoreVideoPlayer(PlayerRestorer restorer);

    /**
     * Set the underlying state of the player
     *
     * @param playerState - the player's mode as an integer
     */
    void setPlayerState(int playerState);

    /**
     * Check whether a layer matching the predicate is shown
     *
     * @param predicate The player predicate to test against
     * @return boolean - true if a layer with the predicate is found
     */
    boolean isLayerShown(PlayerPredicate predicate);

    /**
     * Check the enabled state.
     *
     * @return boolean - true if enabled
     */
    boolean isEnabled();

    /**
     * Fetch the coroutine scope
     *
     * @return the scope used for asynchronous work
     */
    CoroutineScope getCoroutineScope();
}
