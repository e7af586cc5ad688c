/*
 * Pairs a friend user ID with the nullable mute flag to apply.
 */
package com.linecorp.linecast.apiclient.p7model

data class DirectMessageSettingParam(
        val friendUserId: String?,
        val mute: Boolean?
)
