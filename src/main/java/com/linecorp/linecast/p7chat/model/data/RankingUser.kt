/*
 * Mutable ranking entry holding User profile fields plus rankingScore and lastSendGiftTime.
 * copy(user) overwrites the profile fields in place, and toUser builds a new User from them. The
 * two ranking-only fields survive copy but are not passed to toUser.
 */
package com.linecorp.linecast.p7chat.model.data

import com.linecorp.linecast.apiclient.p7model.enums.StreamerType
import java.io.Serializable

data class RankingUser @JvmOverloads constructor(var id: Long = 0,

                       var hashedId: String? = "",

                       var displayName: String? = "",

                       var profileImagePath: String? = "",

                       var isBlocked: Boolean = false,

                       var isGuest: Boolean = false,

                       var isStreamAdmin: Boolean = false,

                       var level: Int = 0,

                       var streamerLevel: Int = 0,

                       var streamerType: StreamerType = StreamerType.PERSONAL,

                       var isVipUser: Boolean = false,

                       var equipItem: Map<String, Long>? = null,

                       var rankingScore: Long = 0,

                       var lastSendGiftTime: Long = 0) : Serializable {

    /**
     * Mutates this instance and returns it, unlike the generated data-class copy, so every holder
     * of this reference sees the change.
     */
    fun copy(user: User): RankingUser {
        this.id = user.id
        this.hashedId = user.hashedId
        // A null display name or image path becomes an empty string, but a null hashedId stays
        // null.
        this.displayName = user.displayName ?: ""
        this.profileImagePath = user.profileImagePath ?: ""
        this.isBlocked = user.isBlocked
        this.isGuest = user.isGuest
        this.isStreamAdmin = user.isStreamAdmin
        this.level = user.level
        this.streamerLevel = user.streamerLevel
        this.streamerType = user.streamerType
        this.isVipUser = user.isVipUser
        // The map reference is shared with the User.
        this.equipItem = user.equipItem

        return this
    }

    fun toUser(): User {
        // Null strings map to empty strings, so the User never receives a null hashedId.
        return User(
                id = id,
                hashedId = hashedId ?: "",
                displayName = displayName ?: "",
                profileImagePath = profileImagePath ?: "",
                isBlocked = isBlocked,
                isGuest = isGuest,
                isStreamAdmin = isStreamAdmin,
                level = level,
                streamerLevel = streamerLevel,
                streamerType = streamerType,
                isVipUser = isVipUser,
                equipItem = equipItem
        )
    }
}
