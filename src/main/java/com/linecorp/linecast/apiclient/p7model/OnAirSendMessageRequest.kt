/*
 * Plain data class whose fields are all nullable; it does not implement Serializable.
 */
package com.linecorp.linecast.apiclient.p7model

data class OnAirSendMessageRequest(
        val streamId: String?,
        val message: String?,
        val mentionUsers: List<MentionUser>?)
