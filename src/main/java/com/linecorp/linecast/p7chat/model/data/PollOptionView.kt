/*
 * Serializable poll option holding a nullable label and its count.
 */
package com.linecorp.linecast.p7chat.model.data

import java.io.Serializable

class PollOptionView(
        val name: String?,
        val count: Long
) : Serializable {
}
