/*
 * Pairs stream admin ids with a blocking flag, read from Java as isBlocking().
 */
package com.linecorp.linecast.apiclient.p7model

data class UserManageInfoView(
        val streamAdminIdList: List<String>?,
        @get:JvmName("isBlocking") val blocking: Boolean
)
