/*
 * Supplies the StorePlayerData for a player that is being stored.
 */
package com.linecorp.linecast.ui.p7player.pip;

public interface PlayerStoreProvider {
    StorePlayerData storePlayer();
}
