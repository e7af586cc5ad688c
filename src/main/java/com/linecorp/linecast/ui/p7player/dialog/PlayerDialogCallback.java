package com.linecorp.linecast.ui.p7player.dialog;

/**
 * Marker interface with no methods.
 */
public interface PlayerDialogCallback {
}
