/*
 * Holds an on-air stream's id, access policy and live mode as an immutable, serializable value;
 * every property is nullable, so readers must handle absent values.
 */
package com.linecorp.linecast.apiclient.p7model

import com.linecorp.linecast.apiclient.p7model.enums.AccessPolicy
import com.linecorp.linecast.apiclient.p7model.enums.LiveMode

import java.io.Serializable

data class OnAirStreamPropView(
        val onAirStreamId: String?,
        val accessPolicy: AccessPolicy?,
        val liveMode: LiveMode?) : Serializable {

    companion object {
        private val serialVersionUID = -1834965861522325252L
    }

}
