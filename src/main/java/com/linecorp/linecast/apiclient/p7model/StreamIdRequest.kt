/*
 * Request body that carries one stream id, which may be null.
 */
package com.linecorp.linecast.apiclient.p7model

data class StreamIdRequest(
    val streamId: String?
)
