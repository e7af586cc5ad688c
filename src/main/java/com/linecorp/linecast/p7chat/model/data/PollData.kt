/*
 * Serializable poll message pairing a poll id with its PollInfoView, exposing the nullable sentAt
 * as sentTime.
 */
package com.linecorp.linecast.p7chat.model.data

import java.io.Serializable

class PollData(
        val pollId: Long,
        val pollInfo: PollInfoView,
        val sentAt: Long?
) : SentTimeGetter, Serializable {
    override val sentTime: Long?
        get() = sentAt

    companion object {

        private const val serialVersionUID = 4390121261732534352L
    }
}
