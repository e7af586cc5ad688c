/*
 * Tests whether a stored player's data meets some condition.
 */
package com.linecorp.linecast.ui.p7player.pip;

public interface PlayerPredicate {
    boolean accepts(StorePlayerData storePlayerData);
}
