/*
 * Lists a frame asset's image variants by size, plus animation, particle, overview and format, all
 * nullable.
 */
package com.linecorp.linecast.apiclient.p7model

import com.linecorp.linecast.apiclient.p7model.enums.FrameFormatType
import java.io.Serializable

data class FrameAssetMetaView(
        val small: String?,
        val medium: String?,
        val large: String?,
        val animation: String?,
        val particle: String?,
        val overview: Overview?,
        val format: FrameFormatType?) : Serializable {

    companion object {
        /**
         * Java serialization rejects stored data whose UID differs from this value.
         */
        private const val serialVersionUID = -522014039232817729L
    }
}
