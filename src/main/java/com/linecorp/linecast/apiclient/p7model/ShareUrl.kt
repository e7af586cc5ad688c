/*
 * Wraps a nullable share URL so it can be Java-serialized.
 */
package com.linecorp.linecast.apiclient.p7model

import java.io.Serializable

/**
 * Fixing serialVersionUID keeps serialized instances readable after the class changes.
 */
data class ShareUrl(val url: String?) : Serializable {
    companion object {
        private const val serialVersionUID = 248646019390116550L
    }
}
