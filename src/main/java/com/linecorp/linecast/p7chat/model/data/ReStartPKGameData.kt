/*
 * Serializable PK game restart event carrying nullable game info and a nullable send time, exposed
 * through SentTimeGetter.
 */
package com.linecorp.linecast.p7chat.model.data

import com.linecorp.linecast.apiclient.p7model.PKGameInfoView
import java.io.Serializable

class ReStartPKGameData : SentTimeGetter, Serializable {
    val pkGameInfo: PKGameInfoView?
    val sentAt: Long?

    constructor(pkGameInfo: PKGameInfoView?, sentAt: Long?) {
        this.pkGameInfo = pkGameInfo
        this.sentAt = sentAt
    }

    /**
     * Yields null when no send time was supplied.
     */
    override val sentTime: Long? get() = sentAt

    companion object {

        private const val serialVersionUID = -6917412023035410504L
    }
}
