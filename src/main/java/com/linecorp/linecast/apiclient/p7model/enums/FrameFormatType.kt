/*
 * Enum for frame formats, with the single constant FRAME_FORMAT_1.
 */
package com.linecorp.linecast.apiclient.p7model.enums

enum class FrameFormatType {
    FRAME_FORMAT_1
}
