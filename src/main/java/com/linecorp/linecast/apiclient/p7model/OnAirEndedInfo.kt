/*
 * Holds a finished broadcast's counts as an immutable Java-serializable value; only timeInfo may
 * be null.
 */
package com.linecorp.linecast.apiclient.p7model

import java.io.Serializable

data class OnAirEndedInfo(val heartCount: Long,
                          val newFanCount: Long,
                          val rubyCount: Long,
                          val shareCount: Long,
                          val totalFanCount: Long,
                          val viewerCount: Long,
                          val rewardedRubyCount: Long,
                          val timeInfo: ServerTime?) : Serializable {
    companion object {
        /**
         * Java serialization checks this fixed id, so changing it breaks reading instances
         * serialized earlier.
         */
        private const val serialVersionUID = 8381852020564895103L
    }
}
