/*
 * Shared read access to a payload's send time, which may be null.
 */
package com.linecorp.linecast.p7chat.model.data

interface SentTimeGetter {
    val sentTime: Long?
}
