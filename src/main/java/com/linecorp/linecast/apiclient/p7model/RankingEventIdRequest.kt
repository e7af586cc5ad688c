/*
 * Wraps a single ranking event id to send in a request.
 */
package com.linecorp.linecast.apiclient.p7model

data class RankingEventIdRequest(
        val eventId: Long
)
