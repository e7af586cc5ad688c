/*
 * Serializable guide message that holds only an id and optional text.
 */
package com.linecorp.linecast.p7chat.model.data

import java.io.Serializable

class GuideMessageData(val id: Long, val message: String?) : Serializable {
    companion object {
        private const val serialVersionUID = -1450769119837657610L
    }
}
