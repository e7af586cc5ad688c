/*
 * Serializable guide message for chat. Its type is one of the TYPE_ constants, and it carries an
 * icon resource, mutable text and an optional action that receives the message itself.
 */
package com.linecorp.linecast.p7chat.model.data

import java.io.Serializable

open class GuideExtMessageData(
        val type: Int,
        val iconResId: Int,
        var message: String?,
        val action: ((GuideExtMessageData) -> Unit)?) : Serializable {

    companion object {
        const val TYPE_FOLLOW = 1
        const val TYPE_GIFT = 2
        const val TYPE_PK_GIFT = 3
        const val TYPE_GUEST_CALL = 4
        const val TYPE_PK = 5
        private const val serialVersionUID = -1450769119837657610L
    }

    /**
     * This field is mutable and starts as true for every new instance.
     */
    var isShowing = true
}
