/*
 * Pairs a slot id with a nullable stream id for a request.
 */
package com.linecorp.linecast.apiclient.p7model

data class MultiAudioSlotRequest(
    val slotId: Int,
    val streamId: String?
)
