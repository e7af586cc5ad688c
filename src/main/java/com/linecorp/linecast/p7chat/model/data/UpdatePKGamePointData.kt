/*
 * Carries a PK point update and the optional time it was sent, exposing that time as sentTime
 * through SentTimeGetter.
 */
package com.linecorp.linecast.p7chat.model.data

import com.linecorp.linecast.apiclient.p7model.PKPointView

import java.io.Serializable

class UpdatePKGamePointData(val pkPoint: PKPointView, val sentAt: Long?): SentTimeGetter, Serializable {
    override val sentTime: Long?
        get() = sentAt

    companion object {

        private const val serialVersionUID = -4399921433796013469L
    }
}
