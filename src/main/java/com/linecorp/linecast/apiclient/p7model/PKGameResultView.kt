/*
 * Immutable, serializable result of a finished PK game: nullable point views, each side's top fan
 * list, and a required loser ruby count.
 */
package com.linecorp.linecast.apiclient.p7model

import com.linecorp.linecast.p7chat.model.data.User
import java.io.Serializable

data class PKGameResultView(
        val pkPoint: PKPointView?,
        val pkPointResult: PKPointResultView?,
        val inviterTopFanList: List<User>?,
        val inviteeTopFanList: List<User>?,
        val loserRubyCount: Long)
    : Serializable {
    companion object {
        private const val serialVersionUID = 3629688975629615829L
    }
}
