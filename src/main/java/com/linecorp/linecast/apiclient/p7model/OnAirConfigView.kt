/*
 * Bundles the chat, player and service configuration views into one value with nullable fields.
 */
package com.linecorp.linecast.apiclient.p7model

data class OnAirConfigView(
        val chatConfig: ChatConfigView?,
        val hlsPlayerConfig: HlsPlayerConfigView?,
        val rtmpPlayerConfig: RtmpPlayerConfigView?,
        val serviceConfigView: ServiceConfigView?
)
