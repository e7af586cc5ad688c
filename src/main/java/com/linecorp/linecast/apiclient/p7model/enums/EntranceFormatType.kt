/*
 * Enum of five entrance formats, ENTRANCE_FORMAT_1 through ENTRANCE_FORMAT_5.
 */
package com.linecorp.linecast.apiclient.p7model.enums

enum class EntranceFormatType {
    ENTRANCE_FORMAT_1,
    ENTRANCE_FORMAT_2,
    ENTRANCE_FORMAT_3,
    ENTRANCE_FORMAT_4,
    ENTRANCE_FORMAT_5
}
