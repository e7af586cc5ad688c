/*
 * Restores a player from stored data and reports whether it succeeded.
 */
package com.linecorp.linecast.ui.p7player.pip;

public interface PlayerRestorer {
    boolean restorePlayer(StorePlayerData storePlayerData);
}
