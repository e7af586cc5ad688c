/*
 * Signals the end of a PK match, carrying only an optional send time that sentTime returns.
 */
package com.linecorp.linecast.p7chat.model.data

import java.io.Serializable

class EndPKMatchData(
        val sentAt: Long?
) : SentTimeGetter, Serializable {

    override val sentTime: Long?
        get() = sentAt

    companion object {
        private val serialVersionUID = -6661180121631759111L
    }
}
