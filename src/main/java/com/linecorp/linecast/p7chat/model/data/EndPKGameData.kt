/*
 * Holds a PK game result view with an optional send time; no user is attached, so only
 * SentTimeGetter is implemented.
 */
package com.linecorp.linecast.p7chat.model.data

import com.linecorp.linecast.apiclient.p7model.PKGameResultView
import java.io.Serializable

class EndPKGameData(
        val pkGameResult: PKGameResultView,
        val sentAt: Long?
) : SentTimeGetter, Serializable {

    override val sentTime: Long?
        get() = sentAt

    companion object {
        private val serialVersionUID = 957897163088385272L
    }
}
