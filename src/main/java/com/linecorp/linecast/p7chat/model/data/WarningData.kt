/*
 * Chat warning entry holding its text and send time, exposed through sentTime so it can be ordered
 * by time like other payloads.
 */
package com.linecorp.linecast.p7chat.model.data

import java.io.Serializable

class WarningData(val message: String, val sentAt: Long) : SentTimeGetter, Serializable {

    override val sentTime: Long?
        get() = sentAt

    companion object {

        private const val serialVersionUID = 4338768284493246491L
    }
}
