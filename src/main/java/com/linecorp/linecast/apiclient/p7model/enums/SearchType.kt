/*
 * Enum for search modes: NAME_DISPLAY_ID, NAME or DISPLAY_ID.
 */
package com.linecorp.linecast.apiclient.p7model.enums

enum class SearchType {
    NAME_DISPLAY_ID,
    NAME,
    DISPLAY_ID
}
