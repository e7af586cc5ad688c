/*
 * Supplies the player data that MiniPlayerManager.storePlayer keeps.
 */
package com.linecorp.linecast.ui.p7player.pip;

public interface StoredPlayerProvider {
    public StorePlayerData getStoredPlayer();
}
