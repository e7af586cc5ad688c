/*
 * Java-serializable holder of five nullable strings, with a pinned serialVersionUID so stored
 * forms keep matching this class.
 */
package com.linecorp.linecast.apiclient.p7model

import java.io.Serializable

data class ObsInfo(
        val svc: String?,
        val sid: String?,
        val oid: String?,
        val hash: String?,
        val imageUrl: String?
) : Serializable {

    @Suppress("unused")
    companion object {
        private const val serialVersionUID = -2134204698039137030L
    }
}
