/*
 * Serializable PK invitation with an id, PKProp, expiry time and a reference currentTime.
 */
package com.linecorp.linecast.p7chat.model.data

import com.linecorp.linecast.apiclient.p7model.PKProp
import java.io.Serializable

class PKInvitationInfo(
        val id: Long,
        val pkProp: PKProp?,
        val expiresTime: Long,
        val currentTime: Long) : Serializable {

    companion object {
        private const val serialVersionUID = -8775657132035155785L
    }

    /**
     * Set once at construction as the local clock minus currentTime, so 1,000,500 minus 1,000,000
     * gives 500. It is serialized, so a deserialized copy keeps the old value.
     */
    val timeDiff = System.currentTimeMillis() - currentTime
}
