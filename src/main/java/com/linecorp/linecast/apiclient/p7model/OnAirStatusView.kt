/*
 * Holds a snapshot of a stream's status, message and play URL as an immutable, serializable value,
 * along with a ban record, a flag for returning home and a retry period in seconds.
 */
package com.linecorp.linecast.apiclient.p7model

import com.linecorp.linecast.apiclient.p7model.enums.StreamStatus

import java.io.Serializable

data class OnAirStatusView(
        val status: StreamStatus?,
        val bannedInfo: StreamerBannedView?, // nullable
        val message: String?,
        val playUrl: String?, // nullable
        val returnToHome: Boolean,
        val retryPeriodSec: Int) : Serializable {

    companion object {

        private val serialVersionUID = -8063338281983336751L
    }

}
