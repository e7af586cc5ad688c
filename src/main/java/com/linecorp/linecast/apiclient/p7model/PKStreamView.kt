/*
 * Describes one stream's playback and RTMP endpoints, its chat room link, cover image and live
 * mode, and a slim streamer summary, and every field is nullable.
 */
package com.linecorp.linecast.apiclient.p7model

import com.linecorp.linecast.apiclient.p7model.enums.LiveMode
import java.io.Serializable

data class PKStreamView(
        val chatRoomUrl: String?,
        val playUrl: String?,
        val rtmpPlayUrl: String?,
        val rtmpPlayUrlGuaranteedHost: String?,
        val streamId: String?,
        val streamer: PKStreamerTinyView?,
        val liveMode: LiveMode?,
        val coverImageUrl: String?
) : Serializable {

    data class PKStreamerTinyView(
            val id: String?,
            var name: String?,
            var profileImageUrl: String?
    ): Serializable {
        companion object {
            /**
             * Copies only the id, name and profile image from the user, and afterward name and
             * image stay reassignable vars while id does not.
             */
            fun create(userView: UserView): PKStreamerTinyView {
                return PKStreamerTinyView(userView.id, userView.name, userView.profileImageUrl)
            }
        }
    }

    companion object {
        private const val serialVersionUID = -4813708752782504529L
    }
}
