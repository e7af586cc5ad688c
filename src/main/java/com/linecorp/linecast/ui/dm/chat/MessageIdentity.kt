/*
 * Gives a chat entry its display key and numeric chat serial.
 */
package com.linecorp.linecast.ui.dm.chat

interface MessageIdentity {
    val displayKey: String
    val chatSn: Int
}
