/*
 * Display settings for an entrance asset: format, chat and flying colors, images, a thumbnail flag
 * and an overview, Serializable with a fixed version id.
 */
package com.linecorp.linecast.apiclient.p7model

import com.linecorp.linecast.apiclient.p7model.enums.EntranceFormatType
import java.io.Serializable
import kotlin.jvm.JvmName

data class EntranceAssetMetaView(
    val format: EntranceFormatType?,
    val chatColor: ColorAssetView?,
    val flyingColor: ColorAssetView?,
    val imageList: ImageAssetView?,
    @get:JvmName("isUseThumbnail")
    val useThumbnail: Boolean,
    val overview: Overview?
) : Serializable {

    companion object {
        private val serialVersionUID = -6957660676689926131L
    }
}
