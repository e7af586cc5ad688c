/*
 * Enum for flying message formats, with the single constant FLYING_MESSAGE_FORMAT_1.
 */
package com.linecorp.linecast.apiclient.p7model.enums

enum class FlyingMessageFormatType {
    FLYING_MESSAGE_FORMAT_1
}
