/*
 * Serializable PK game invitation that pairs a match id with its PKProp, and both may be null.
 */
package com.linecorp.linecast.p7chat.model.data

import com.linecorp.linecast.apiclient.p7model.PKProp
import java.io.Serializable

class PKGameInvitationInfo(
        val pkMatchId: String?,
        val pkProp: PKProp?
) : Serializable {
    companion object {
        private const val serialVersionUID = -1892106520735857982L
    }
}
