/*
 * Holds one streamer's ranking entry and implements four profile interfaces, so it can be passed
 * wherever grade, following, on-air or basic user data is expected; rankingScore is its only
 * non-inherited field.
 */
package com.linecorp.linecast.apiclient.p7model

import com.linecorp.linecast.apiclient.p7model.enums.Gender
import com.linecorp.linecast.apiclient.p7model.enums.StreamerType

/**
 * Several constructor properties are var, so changing them after construction also changes the
 * generated equals and hashCode, which breaks lookups if the instance sits in a hash-based
 * collection.
 */
data class RankingStreamerView(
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
    override var vipUser: Boolean,
    override var streamerLevel: Int,
    override val streamerType: StreamerType?,
    override var followerCount: Long,
    override val onAir: Boolean,
    override val fanCount: Long,
    override val rubyCount: Long,
    override val onAirStreamProp: OnAirStreamPropView?,
    override val following: Boolean,
    val rankingScore: Long,
    override var birthday: String?,
    override var country: String?
) : StreamerGradeView, UserFollowingView, UserOnAirView, UserView {
    companion object {
        /**
         * Kotlin emits this constant as a static field on the enclosing class, where Java
         * serialization reads the version identifier.
         */
        private const val serialVersionUID = -4920408173493741739L
    }
}
