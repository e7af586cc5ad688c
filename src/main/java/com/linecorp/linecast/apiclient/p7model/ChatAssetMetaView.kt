/*
 * Groups a chat's color, image list, overview and format metadata into one serializable value, in
 * which any of the parts may be null.
 */
package com.linecorp.linecast.apiclient.p7model

import com.linecorp.linecast.apiclient.p7model.enums.ChatFormatType
import java.io.Serializable

data class ChatAssetMetaView(val chatColor: ColorAssetView?,
                             val imageList: ImageAssetView?,
                             val overview: Overview?,
                             val format: ChatFormatType?
) : Serializable {
    companion object {
        private val serialVersionUID = 7729795230692285031L
    }
}
