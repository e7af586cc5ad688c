/*
 * Serializable payload for a started PK game. It implements SentTimeGetter but not UserGetter,
 * because it holds PK info and no user.
 */
package com.linecorp.linecast.p7chat.model.data

import com.linecorp.linecast.apiclient.p7model.PKInfoView

import java.io.Serializable

class StartPKGameData(val pkInfo: PKInfoView, val sentAt: Long?) : SentTimeGetter, Serializable {

    override val sentTime: Long?
        get() = sentAt

    companion object {
        private const val serialVersionUID = -7893154265406197667L
    }
}
