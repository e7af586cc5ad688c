/*
 * Serializable PK info line with icon and background ints, text and a mutable type string.
 */
package com.linecorp.linecast.p7chat.model.data

import java.io.Serializable

class PKInfoMessageData(
        val icon: Int,
        val message: String?,
        val background: Int,
        var type: String?) : Serializable {

    companion object {
        private const val serialVersionUID = 2304372695685929664L
        /**
         * These constants are the expected values for type, but type is a plain String, so other
         * values are not rejected.
         */
        const val TYPE_CLICKABLE = "TYPE_CLICKABLE"
        const val TYPE_NORMAL = "TYPE_NORMAL"
    }
}
