/*
 * Serializable payload for a screen capture in a room, whose non-null capturedAt timestamp also
 * serves as the nullable SentTimeGetter send time.
 */
package com.linecorp.linecast.p7chat.model.data

import java.io.Serializable

class ScreenCaptureData(override val user: User, val capturedAt: Long, val roomId: String) : SentTimeGetter, UserGetter, Serializable {

    override val sentTime: Long?
        get() = capturedAt

    companion object {
        private const val serialVersionUID = 5794285598385714542L
    }
}
