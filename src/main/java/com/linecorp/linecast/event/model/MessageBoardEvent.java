package com.linecorp.linecast.event.model;

/**
 * Tells that a new message arrived on the user's message board; MessageBoardBadge marks the board
 * unread unless the board is on screen.
 */
public final class MessageBoardEvent {
}
