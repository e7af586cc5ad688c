/*
 * Holds a title as two nullable strings, ar and defaultText, and is Serializable with a fixed
 * version id.
 */
package com.linecorp.linecast.apiclient.p7model

import java.io.Serializable

data class LocalTitle (
        val ar: String?,
        val defaultText: String?
): Serializable {
    companion object {
        private val serialVersionUID = -7587860163773106097L
    }
}
