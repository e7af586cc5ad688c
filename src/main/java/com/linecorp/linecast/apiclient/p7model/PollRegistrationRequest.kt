/*
 * Request body for a new poll, carrying template type, question, option texts and stream id, all
 * nullable.
 */
package com.linecorp.linecast.apiclient.p7model

data class PollRegistrationRequest(
        val templateType: String?,
        val question: String?,
        val options: List<String>?,
        val streamId: String?
)
