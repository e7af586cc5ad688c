/*
 * Common type for chat list entries, told apart by viewType.
 */
package com.linecorp.linecast.p7chat.event

interface ChatItem {
    val viewType: Int
}
