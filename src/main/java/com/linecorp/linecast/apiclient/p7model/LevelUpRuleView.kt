/*
 * Pairs an icon URL with text for one way to level up, and either value may be null.
 */
package com.linecorp.linecast.apiclient.p7model

data class LevelUpRuleView (
    val howToLevelUpIconUrl: String?,
    val howToLevelUpText: String?
)
