/*
 * Predicate over stored player data, taken by MiniPlayerManager.restorePlayer.
 */
package com.linecorp.linecast.ui.p7player.pip;

public interface RestorePlayerFilter {
    boolean matches(StorePlayerData storePlayerData);
}
