/*
 * Serializable request pairing a stream id with a list of bookmark ranges to send together.
 */
package com.linecorp.linecast.apiclient.p7model

import java.io.Serializable

data class BookmarkListRequest(val streamId: String?,
                               val bookmarkRequestList: List<BookmarkView>?) : Serializable {
    companion object {
        private const val serialVersionUID = 7013934114061592363L
    }
}
