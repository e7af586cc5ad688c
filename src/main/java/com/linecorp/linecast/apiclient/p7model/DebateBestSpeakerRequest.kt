/*
 * Carries a poll id and a nullable user id as one value.
 */
package com.linecorp.linecast.apiclient.p7model

data class DebateBestSpeakerRequest(
        val pollId: Long,
        val userId: String?
)
