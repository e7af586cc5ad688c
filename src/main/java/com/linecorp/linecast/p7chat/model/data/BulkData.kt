/*
 * The star projection lets payloads with different data types share one list inside a single
 * Serializable object.
 */
package com.linecorp.linecast.p7chat.model.data

import com.linecorp.linecast.p7chat.model.Payload
import java.io.Serializable

/**
 * Aggregated data, list of Payloads
 **/
class BulkData(
        val payloads: List<Payload<*>>
) : Serializable {
    companion object {
        private val serialVersionUID = -870658971987136238L
    }
}
