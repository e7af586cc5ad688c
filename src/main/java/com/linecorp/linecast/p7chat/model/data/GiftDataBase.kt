/*
 * Abstract serializable base for a gift event. Subclasses supply comboCount, and the sender and
 * sentAt are also exposed as user and sentTime for shared readers.
 */
package com.linecorp.linecast.p7chat.model.data

import java.io.Serializable

abstract class GiftDataBase(
        val key: String?,
        var message: String?,
        val type: Type?,
        var itemId: String?,
        val displayName: String?,
        var sentAt: Long,
        val isNGGift: Boolean,
        var sender: User?,
        var receiver: User?, // nullable
        var rubyAmount: Int) : SentTimeGetter, UserGetter, Serializable {

    enum class Type {
        LOVE
    }

    /**
     * This field is transient, so it is not written during serialization. A deserialized copy
     * reads false, not true, because the initializer is not run on deserialization.
     */
    @Transient
    var isPlay = true

    override val user: User?
        get() = sender

    override val sentTime: Long?
        get() = sentAt

    abstract val comboCount: Int
}
