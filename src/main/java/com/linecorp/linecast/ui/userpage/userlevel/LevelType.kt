/*
 * Names the two level views; the host fragment opens USER on pager page 0 and STREAMER on page 1.
 */
package com.linecorp.linecast.ui.userpage.userlevel

enum class LevelType {
    USER,
    STREAMER
}
