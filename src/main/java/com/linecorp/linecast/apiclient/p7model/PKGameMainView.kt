/*
 * Serializable main view of a PK game, repeating PKGameInfoView's fields except status, and adding
 * the prop plus inviter and invitee streams.
 */
package com.linecorp.linecast.apiclient.p7model

import java.io.Serializable

data class PKGameMainView(
        val pkGameId: String?,
        val pkPoint: PKPointView?,
        val pkTimeInfo: ServerTime?,
        val roundNo: Int,
        val pkRandomBoxProp: PKRandomBoxProp?,
        val appliedPKGameItem: AppliedPKGameItemView?,
        val pkProp: PKProp?,
        val inviterStream: StreamFollowingView?,
        val inviteeStream: StreamFollowingView?
) : Serializable {
    companion object {
        /**
         * Fixed version id, different from PKGameInfoView's, keeps Java deserialization compatible
         * across builds.
         */
        const val serialVersionUID: Long = 3838036701092063096
    }
}
