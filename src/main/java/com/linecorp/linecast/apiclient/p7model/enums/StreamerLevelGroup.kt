/*
 * Enum of four streamer level groups, BEGINNER through CELEB.
 */
package com.linecorp.linecast.apiclient.p7model.enums

enum class StreamerLevelGroup {
    BEGINNER,
    INTERMEDIATE,
    ADVANCED,
    CELEB
}
