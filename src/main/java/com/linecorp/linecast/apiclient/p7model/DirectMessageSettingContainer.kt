/*
 * Wraps one nullable mute flag as the whole setting payload.
 */
package com.linecorp.linecast.apiclient.p7model

data class DirectMessageSettingContainer(
        val mute: Boolean?
)
