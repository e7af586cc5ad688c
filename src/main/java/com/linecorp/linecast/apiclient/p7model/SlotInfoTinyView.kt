/*
 * Gives a compact summary of a slot: its id, ruby count and streamer level, plus a nullable
 * streamer id and type.
 */
package com.linecorp.linecast.apiclient.p7model

import com.linecorp.linecast.apiclient.p7model.enums.StreamerType

data class SlotInfoTinyView(
        val slotId: Int,
        val rubyCount: Int,
        val streamerId: String?,
        val streamerLevel: Int,
        val streamerType: StreamerType?)
