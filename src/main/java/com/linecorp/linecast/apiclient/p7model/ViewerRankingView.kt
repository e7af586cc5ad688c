/*
 * Holds one viewer's profile as shown in a ranking list, together with the score that viewer ranks
 * by. It implements the user, following and on-air view interfaces, so it can be passed to any
 * code typed against those interfaces, and rankingScore is its one field outside them.
 */
package com.linecorp.linecast.apiclient.p7model

import com.linecorp.linecast.apiclient.p7model.enums.Gender

/**
 * The get:JvmName annotations make Java callers see isVipUser, isFollowing and isOnAir, and the
 * Suppress silences Kotlin's warning about JvmName on overriding members; equals and hashCode
 * compare rankingScore as well.
 */
data class ViewerRankingView(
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
        @Suppress("INAPPLICABLE_JVM_NAME") @get:JvmName("isVipUser")
        override var vipUser: Boolean,
        @Suppress("INAPPLICABLE_JVM_NAME") @get:JvmName("isFollowing")
        override val following: Boolean,
        @Suppress("INAPPLICABLE_JVM_NAME") @get:JvmName("isOnAir")
        override val onAir: Boolean,
        override val onAirStreamProp: OnAirStreamPropView?,
        val rankingScore: Long,
        override var birthday: String?,
        override var country: String?
) : UserOnAirView, UserFollowingView, UserView
