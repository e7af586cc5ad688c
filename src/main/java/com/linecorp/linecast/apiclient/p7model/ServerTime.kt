/*
 * Serializable window between startTime and endTime, with currentTime carried alongside.
 */
package com.linecorp.linecast.apiclient.p7model

import java.io.Serializable

data class ServerTime(val currentTime: Long, val startTime: Long, val endTime: Long) : Serializable {
    /**
     * Recomputed on each read; start 100 and end 40 give -60.
     */
    val duration: Long
        get() = endTime - startTime

    /**
     * True only when endTime is strictly less than timestamp, so timestamp equal to endTime is not
     * expired.
     */
    fun isExpired(timestamp: Long) = endTime < timestamp

    companion object {
        private const val serialVersionUID = -809363271668968725L
    }
}
