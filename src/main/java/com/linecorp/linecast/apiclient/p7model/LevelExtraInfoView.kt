/*
 * Wraps one nullable extra-info string for a level, so callers must handle null.
 */
package com.linecorp.linecast.apiclient.p7model

data class LevelExtraInfoView (
    val extraInfo: String?
)
