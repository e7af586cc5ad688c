/*
 * Pairs a decoration id with its info view and an optional send time that sentTime exposes; it is
 * not Serializable.
 */
package com.linecorp.linecast.p7chat.model.data

import com.linecorp.linecast.apiclient.p7model.DecorationInfoView

class DecorationData(
        val decorationId: String,
        val decorationInfo: DecorationInfoView,
        val sentAt: Long?
) : SentTimeGetter {

    override val sentTime: Long?
        get() = sentAt
}
