/*
 * Marks the player's ranking dialogs; while one is shown as a child of the player, the player
 * does not close. It has no members.
 */
package com.linecorp.linecast.ui.p7player.dialog;

public interface PlayerDialogMarker {}
