/*
 * Holds service settings: stream delays in milliseconds, pledge duration bounds, and the punishing
 * duration.
 */
package com.linecorp.linecast.apiclient.p7model

data class ServiceConfigView(
        val rtmpDelayMillis: Long,
        val hlsDelayMillis: Long,
        val minPledgeDuration: Long,
        val maxPledgeDuration: Long,
        val pkGamePunishingDuration: Long)
