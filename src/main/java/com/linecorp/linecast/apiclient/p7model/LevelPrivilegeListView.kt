/*
 * Wraps a nullable list of level privileges; callers must handle both null and empty lists.
 */
package com.linecorp.linecast.apiclient.p7model

data class LevelPrivilegeListView (
    val levelPrivileges: ArrayList<LevelPrivilegeView>?
)
