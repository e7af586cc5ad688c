/*
 * Predicate over stored player data, taken by MiniPlayerManager.hasMatchingPlayer.
 */
package com.linecorp.linecast.ui.p7player.pip;

public interface StorePlayerDataFilter {
    boolean matches(StorePlayerData storePlayerData);
}
