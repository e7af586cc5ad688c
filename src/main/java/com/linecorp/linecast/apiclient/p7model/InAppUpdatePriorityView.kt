/*
 * Pairs an optional version code with an optional priority, both nullable integers.
 */
package com.linecorp.linecast.apiclient.p7model

data class InAppUpdatePriorityView(
    val versionCode: Int?,
    val priority: Int?
)
