/*
 * Serializable ban record with a reason, a start time and a nullable end time.
 */
package com.linecorp.linecast.apiclient.p7model

import java.io.Serializable

class StreamerBannedView(val reason: String?,
                         val startTime: Long,
                         val endTime: Long?) : Serializable {

    /**
     * A fixed version id keeps serialized instances compatible.
     */
    companion object {
        private const val serialVersionUID = -2569630685431514830L
    }
}
