/*
 * Enum with three constants naming social networks, with no fields.
 */
package com.linecorp.linecast.p7chat.model

enum class Social {
    FACEBOOK, TWITTER, LINE
}
