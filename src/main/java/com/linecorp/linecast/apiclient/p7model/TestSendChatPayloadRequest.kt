/*
 * Pairs a nullable stream id with a nullable payload whose type argument is left open.
 */
package com.linecorp.linecast.apiclient.p7model

import com.linecorp.linecast.p7chat.model.Payload

data class TestSendChatPayloadRequest(
    val streamId: String?,
    val payload: Payload<*>?
)
