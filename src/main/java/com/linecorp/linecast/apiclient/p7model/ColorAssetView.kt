/*
 * Serializable pair of a nullable name and message for a color asset.
 */
package com.linecorp.linecast.apiclient.p7model

import java.io.Serializable

data class ColorAssetView(
        val name: String?,
        val message: String?
)  : Serializable {
    companion object {
        private val serialVersionUID = -4629765714099177143L
    }
}
