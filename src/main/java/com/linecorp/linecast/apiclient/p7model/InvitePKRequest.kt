/*
 * Holds a nullable stream id with optional duration and reward type, both null when omitted.
 */
package com.linecorp.linecast.apiclient.p7model

import com.linecorp.linecast.apiclient.p7model.enums.PKRewardType

import java.io.Serializable

data class InvitePKRequest(val streamId: String?, val duration: Long? = null, val pkRewardType: PKRewardType? = null): Serializable {
    companion object {
        /**
         * A fixed serialVersionUID keeps earlier serialized forms readable after the class
         * changes.
         */
        private const val serialVersionUID = -8410622285390545466L
    }
}
