/*
 * Posted on the app event bus when the user taps the chat area outside any chat item.
 */
package com.linecorp.linecast.event.app;

public final class OutsideClickEvent {
}
