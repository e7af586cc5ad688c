/*
 * Reports whether a user's voice effect is on, with the getter named isActivated for Java callers.
 */
package com.linecorp.linecast.p7chat.model.data

import java.io.Serializable

class VoiceEffectData(override val user: User, @get:JvmName("isActivated") val activated: Boolean, val sentAt: Long?) : SentTimeGetter, UserGetter, Serializable {
    override val sentTime: Long?
        get() = sentAt
}
