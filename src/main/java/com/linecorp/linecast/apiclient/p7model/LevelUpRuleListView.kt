/*
 * Wraps a nullable list of how-to-level-up items, which may also be empty.
 */
package com.linecorp.linecast.apiclient.p7model

data class LevelUpRuleListView (
    val howToLevelUpItems: ArrayList<LevelUpRuleView>?
)
