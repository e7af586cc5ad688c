/*
 * Serializable holder for a message of unsupported type. Its sender is exposed as user through
 * UserGetter, and the xlt and raw strings can be reassigned after construction.
 */
package com.linecorp.linecast.p7chat.model.data

import java.io.Serializable

class UnSupportedMessageData(
    val sender: User,
    var xlt: String = "",
    var raw: String = "",
    val clientXlt: Int? = null
) : UserGetter, Serializable {
    override val user: User
        get() = sender

    companion object {
        private const val serialVersionUID = 2304372695685929664L
    }
}
