/*
 * Carries only the maximum level, which is null when the value is absent.
 */
package com.linecorp.linecast.apiclient.p7model

data class LevelMaxView (
    val maxLevel: Int?
)
