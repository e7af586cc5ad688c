/*
 * Serializable pair of nullable strings for a background and a layer image.
 */
package com.linecorp.linecast.apiclient.p7model

import java.io.Serializable

data class ImageAssetView(
        val bg: String?,
        val layerImage: String?
) : Serializable {
    companion object {
        /**
         * A fixed serialVersionUID keeps serialized instances readable after class changes.
         */
        private const val serialVersionUID = -3049073690038786275L
    }
}
