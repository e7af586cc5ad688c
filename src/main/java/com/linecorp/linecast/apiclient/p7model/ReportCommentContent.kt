/*
 * Holds a reported chat message and its message, room, stream and program ids, all nullable, as a
 * serializable value.
 */
package com.linecorp.linecast.apiclient.p7model

import java.io.Serializable

data class ReportCommentContent(val message: String?,
                                val messageId: String?,
                                val roomId: String?,
                                val streamId: String?,
                                val programId: String?) : Serializable {
    companion object {
        /**
         * Keep this fixed: changing it stops earlier serialized instances from deserializing.
         */
        private const val serialVersionUID = 6203604618514792275L
    }
}
