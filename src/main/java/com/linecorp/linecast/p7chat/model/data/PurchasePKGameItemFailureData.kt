/*
 * Serializable event holding only the non-null sentAt time of a failed PK game item purchase.
 */
package com.linecorp.linecast.p7chat.model.data

import java.io.Serializable

class PurchasePKGameItemFailureData : Serializable {
    val sentAt: Long

    constructor(sentAt: Long) {
        this.sentAt = sentAt
    }

    companion object {

        private const val serialVersionUID = 3269989371698337385L
    }
}
