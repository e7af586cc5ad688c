/*
 * Records a follow by a user in a given room, with followedAt serving as the send time.
 */
package com.linecorp.linecast.p7chat.model.data

import java.io.Serializable

class FollowData(
        override val user: User,
        val followedAt: Long,
        val roomId: String // 此操作发生所在房间
) : SentTimeGetter, UserGetter, Serializable {

    /**
     * followedAt is non-null, so this override narrows the inherited Long? to Long.
     */
    override val sentTime: Long
        get() = followedAt

    companion object {
        private val serialVersionUID = 6082371312863578367L
    }
}
