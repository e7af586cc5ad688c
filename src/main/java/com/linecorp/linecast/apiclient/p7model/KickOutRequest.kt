/*
 * Both ids are private vals, readable only inside the class, though toString and equals still use
 * them.
 */
package com.linecorp.linecast.apiclient.p7model

data class KickOutRequest(
    private val streamId: String?,
    private val targetUserId: String?
)
