package com.linecorp.linecast.ui.p7player.pip;

/**
 * Marker interface for mini player tags.
 */

public interface MiniPlayerTag {

}
