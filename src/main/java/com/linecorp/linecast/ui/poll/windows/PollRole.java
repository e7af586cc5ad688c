/*
 * The two sides of a poll session; PollBasicFragment handles RECORDER specially when the dialog is
 * dismissed.
 */
package com.linecorp.linecast.ui.poll.windows;

public enum PollRole {
    RECORDER,
    PLAYER
}
