/*
 * Holds one streamer's ranking entry: the profile, level, follower and on-air fields required by
 * the four view interfaces it implements, plus a ranking score and recent PK result. As a data
 * class, it compares and copies by every constructor property, and several properties are var, so
 * they can change after creation.
 */
package com.linecorp.linecast.apiclient.p7model

import com.linecorp.linecast.apiclient.p7model.enums.Gender
import com.linecorp.linecast.apiclient.p7model.enums.StreamerType

/**
 * Silences the compiler check against JvmName on overriding properties, so the three Boolean
 * getters below appear to Java as isVipUser, isOnAir and isFollowing.
 */
@Suppress("INAPPLICABLE_JVM_NAME")
data class StreamerRankingView(

        override val id: String?,
        override var name: String?,
        override var profileImageUrl: String?,
        override var description: String?,

        override val userLevel: Int,
        override val followingCount: Int,
        override var gender: Gender?,
        override var displayId: String?,
        override val equipItem: EquipItemView?,
        override val createdTime: Long,
        @get:JvmName("isVipUser")
        override var vipUser: Boolean,
        override var streamerLevel: Int,
        override val streamerType: StreamerType?,
        override var followerCount: Long,
        override val fanCount: Long,
        override val rubyCount: Long,

        @get:JvmName("isOnAir")
        override val onAir: Boolean,
        override val onAirStreamProp: OnAirStreamPropView?,
        @get:JvmName("isFollowing")
        override val following: Boolean,

        val rankingScore: Long,
        val recentPKResult: UserPKHistoryView?,
        override var birthday: String?,
        override var country: String?

) : UserView, UserOnAirView, UserFollowingView, StreamerGradeView
