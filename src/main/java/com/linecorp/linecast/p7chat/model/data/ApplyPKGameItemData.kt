/*
 * Holds an applied PK game item view together with its user and an optional send time, which
 * sentTime forwards unchanged.
 */
package com.linecorp.linecast.p7chat.model.data

import com.linecorp.linecast.apiclient.p7model.AppliedPKGameItemView
import java.io.Serializable

class ApplyPKGameItemData(
        val sentAt: Long?,
        override val user: User,
        val applyPKGameItem: AppliedPKGameItemView
) : SentTimeGetter, UserGetter, Serializable {

    override val sentTime: Long?
        get() = sentAt

    companion object {
        /**
         * Fixed serialization version; changing it stops previously serialized instances from
         * deserializing.
         */
        private val serialVersionUID = -3035733918928419300L
    }
}
