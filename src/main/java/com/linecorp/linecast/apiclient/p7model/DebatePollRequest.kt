/*
 * Bundles question, options and anonymity with nullable stream and talk ids.
 */
package com.linecorp.linecast.apiclient.p7model

data class DebatePollRequest(
        val streamId: String?,
        val talkId: Long?,
        val question: String?,
        val options: List<String>?,
        val anonymous: Boolean
)
