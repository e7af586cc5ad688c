/*
 * Holds an entrance effect's sender, exposed as user, and a send time that defaults to null.
 */
package com.linecorp.linecast.p7chat.model.data

/**
 * JvmOverloads adds a Java constructor that takes only the sender and leaves sentAt null.
 */
class EntranceEffectData @JvmOverloads constructor(
        val sender: User,
        val sentAt: Long? = null
) : SentTimeGetter, UserGetter {
    override val user: User
        get() = sender

    override val sentTime: Long?
        get() = sentAt
}
