/*
 * Serializable request naming a user to block, optionally with the reported comment's content.
 */
package com.linecorp.linecast.apiclient.p7model

import java.io.Serializable

data class BlockRequest(
    val userId: String?,
    val reportCommentContent: ReportCommentContent?
) : Serializable {
    companion object {
        private const val serialVersionUID = -6540907414100614035L
    }
}
