package com.linecorp.linecast.ui.p7player;

/**
 * A helper the player fragment keeps a field for; the player calls nothing on it, so it has no
 * members.
 */
final class PlayerHelper {
}
