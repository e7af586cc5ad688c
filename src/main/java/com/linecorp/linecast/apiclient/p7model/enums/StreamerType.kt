/*
 * Enum for streamer types: PERSONAL or CELEB.
 */
package com.linecorp.linecast.apiclient.p7model.enums

enum class StreamerType {
    PERSONAL,
    CELEB
}
