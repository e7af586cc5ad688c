/*
 * Empty marker interface with no methods. It only tags the types that implement it.
 */
package com.linecorp.linecast.ui.p7player.pip;

public interface MiniPlayerMarker {

}
