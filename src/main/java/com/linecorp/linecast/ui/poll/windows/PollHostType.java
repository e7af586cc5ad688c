/*
 * Which side hosts the poll: the recorder or the player.
 */
package com.linecorp.linecast.ui.poll.windows;

public enum PollHostType {
    RECORDER,
    PLAYER;
}
