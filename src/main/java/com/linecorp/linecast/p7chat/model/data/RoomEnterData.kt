/*
 * Serializable payload for a room entry: the user, the entry timestamp and the room ID.
 */
package com.linecorp.linecast.p7chat.model.data

import java.io.Serializable

class RoomEnterData(val user: User, val enteredAt: Long, val roomId: String) : Serializable {
    companion object {
        private const val serialVersionUID = -28269693889601116L
    }
}
