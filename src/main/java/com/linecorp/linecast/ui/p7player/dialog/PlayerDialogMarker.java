/*
 * Marker interface with no members; it adds no behavior to implementers.
 */
package com.linecorp.linecast.ui.p7player.dialog;

public interface PlayerDialogMarker {}
